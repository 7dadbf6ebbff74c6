// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An online player; what it is sent (messages, action bars, sounds) is kept for whoever reads it. */
public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBars = new ArrayList<>();
    public final List<World.PlayedSound> sounds = new ArrayList<>();
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean sneaking;
    private int totalExperience;
    private int level;
    private float exp;

    public Player(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerProfile getPlayerProfile() {
        return new PlayerProfile(uniqueId, name);
    }

    public boolean isOnline() {
        return Bukkit.getServer().getPlayer(uniqueId) == this;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(this, permission);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    /**
     * Only the total grows here; Bukkit's giveExp also advances level and exp progress.
     */
    public void giveExp(int amount) {
        totalExperience += amount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    /**
     * Fixed at 1.62 above the feet, even when sneaking, where Bukkit uses the current, lower eye
     * height.
     */
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public CompletableFuture<Boolean> teleportAsync(Location location) {
        return CompletableFuture.completedFuture(teleport(location));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(Component.text(message));
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void sendActionBar(Component message) {
        actionBars.add(message);
    }

    /**
     * The category is ignored and nothing is played; the sound is only recorded in sounds.
     */
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        sounds.add(new World.PlayedSound(location.clone(), sound, volume, pitch));
    }

    public void playSound(Entity entity, Sound sound, SoundCategory category, float volume, float pitch) {
        playSound(entity.getLocation(), sound, category, volume, pitch);
    }

    /** Fires PlayerDeathEvent with the inventory as drops, applies it and respawns at the first world's spawn. */
    @Override
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item.clone());
            }
        }
        PlayerDeathEvent event = Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this, drops, Math.min(level * 7, 100)));
        if (!event.getKeepInventory()) {
            inventory.clear();
        }
        dropAll(event);
        if (!event.getKeepLevel()) {
            level = event.getNewLevel();
            exp = event.getNewExp();
            totalExperience = event.getNewTotalExp();
        }
        // Respawns at once at the first world's spawn, with no respawn screen, bed or
        // PlayerRespawnEvent as in Bukkit.
        respawn();
        teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
    }
}
