// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command that a plug-in declares in its plugin.yml. */
public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage, JavaPlugin plugin) {
        super(name, usage);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * Null until setExecutor is called; Bukkit starts with the owning plug-in and falls back to it
     * when given null.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
