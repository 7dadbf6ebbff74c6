/*
 * Plugin entry point: on enable it loads the config into a PluginConfig, creates the CorpseManager
 * shared by the listeners and the command, registers them and starts the manager's despawn task,
 * which onDisable stops. Chunk loads reach the manager twice, once directly through
 * CorpseChunkListener and once from this class on the following tick.
 */
package dev.bribevia.template;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class BribeViaTemplatePlugin extends JavaPlugin implements Listener {
    private PluginConfig runtimeConfig;
    private CorpseManager corpseManager;

    @Override
    public void onEnable() {
        this.saveDefaultConfig();
        // Runs before the manager exists, so its null check skips the corpse update here; the
        // manager is refreshed explicitly once it is built.
        this.reloadRuntimeConfig();
        this.corpseManager = new CorpseManager(this);
        this.corpseManager.updateAllCorpses();
        getServer().getPluginManager().registerEvents(new CorpseChunkListener(this.corpseManager), this);
        Bukkit.getPluginManager().registerEvents(new CorpseListener(this, this.corpseManager), this);
        Bukkit.getPluginManager().registerEvents(new GorePropListener(this.corpseManager), this);
        Bukkit.getPluginManager().registerEvents(this, this);
        BribeViaCommand command = new BribeViaCommand(this, this.corpseManager);
        // A command missing from the plugin description returns null and is left unregistered.
        if (this.getCommand("bribevia") != null) {
            this.getCommand("bribevia").setExecutor(command);
            this.getCommand("bribevia").setTabCompleter(command);
        }
        if (this.getCommand("corpsefinder") != null) {
            this.getCommand("corpsefinder").setExecutor(command);
            this.getCommand("corpsefinder").setTabCompleter(command);
        }
        // Corpses are refreshed a second time after every listener and command is in place, just
        // before the despawn task starts.
        this.corpseManager.updateAllCorpses();
        this.corpseManager.startDespawnTask();
        this.getLogger().info("BribeVia enabled.");
    }

    @Override
    public void onDisable() {
        // Null when enabling failed before the manager was created.
        if (this.corpseManager != null) {
            this.corpseManager.stopDespawnTask();
        }
        this.getLogger().info("BribeVia disabled.");
    }

    public void reloadRuntimeConfig() {
        this.reloadConfig();
        this.runtimeConfig = PluginConfig.from(this.getConfig());
        // Skipped during startup, when the manager is not yet built; later reloads refresh
        // existing corpses against the new settings.
        if (this.corpseManager != null) {
            this.corpseManager.updateAllCorpses();
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        if (this.corpseManager == null) {
            return;
        }
        Chunk chunk = event.getChunk();
        // Deferred to the next tick and re-checked there, because the plugin may have been
        // disabled or the chunk unloaded in the meantime.
        Bukkit.getScheduler().runTask(this, () -> {
            if (this.isEnabled() && this.corpseManager != null && chunk.isLoaded()) {
                this.corpseManager.updateCorpsesInChunk(chunk);
            }
        });
    }

    /**
     * Replaced as a whole on each reload, so callers read it per use instead of keeping it.
     */
    public PluginConfig getRuntimeConfig() {
        return this.runtimeConfig;
    }
}
