// Part of the stand-in for Paper's server (stubs/): loads plug-ins the way Paper does and runs them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * A server in a working folder with the worlds "world", "world_nether" and "world_the_end".
 * main() loads every jar in plugins/, enables them, ticks 20 times a second and runs console
 * lines as commands until "stop".
 */
public class Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
    }

    public Server(File folder) {
        this.folder = folder;
        for (World world : List.of(new World("world", World.Environment.NORMAL, -64),
                new World("world_nether", World.Environment.NETHER, 0), new World("world_the_end", World.Environment.THE_END, 0))) {
            worlds.put(world.getName(), world);
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: %5$s%6$s%n");
        Server server = new Server(new File("."));
        File pluginFolder = new File("plugins");
        pluginFolder.mkdirs();
        File[] jars = pluginFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (IOException | ReflectiveOperationException | RuntimeException exception) {
                server.logger.log(Level.SEVERE, "Could not load " + jar, exception);
            }
        }
        // Plug-ins are enabled in the order their jars were listed, and depend and softdepend in
        // plugin.yml are not consulted, whereas Paper orders loading by them.
        server.plugins.forEach(server::enablePlugin);
        server.logger.info("Done! Type \"stop\" to stop the server.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.strip());
                }
            } catch (IOException ignored) {
                // The console is gone; the server runs on.
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long start = System.nanoTime();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals("stop")) {
                    server.stop();
                    return;
                }
                if (!line.isEmpty()) {
                    server.dispatchCommand(server.console, line);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
    }

    /** Reads plugin.yml through the loader, creates the main class and registers its commands and permissions. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        logger.info("Loading " + name + " v" + description.get("version"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, info) ->
                commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, info == null ? null : (String) info.get("usage"), plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, info) ->
                permissionDefaults.put(permission, info == null ? null : info.get("default")));
        // Only each command's usage is read above; aliases and the permission entry are ignored,
        // while Bukkit registers aliases and checks that permission before calling the executor.
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        // There is no check that the plug-in is already enabled, and no PluginEnableEvent fires,
        // though Bukkit's loader does both, so a second call runs onEnable again.
        logger.info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), exception);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then cancels the plug-in's tasks and drops its listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        // No PluginDisableEvent is fired here, unlike Bukkit.
        logger.info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), exception);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
    }

    public void stop() {
        logger.info("Stopping the server");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    public void tick() {
        scheduler.tick();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** A player joins, with the offline-mode UUID of its name, at the first world's spawn. */
    public Player addPlayer(String name) {
        Player player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        player.init(EntityType.PLAYER, getWorlds().get(0).getSpawnLocation());
        player.getWorld().addEntity(player);
        players.put(player.getUniqueId(), player);
        knownNames.put(player.getUniqueId(), name);
        return player;
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    /** The online player, or one known by name from an earlier visit, or one with no name. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = players.get(id);
        return online != null ? online : new Offline(id, knownNames.get(id));
    }

    /** Ops hold every permission; others those declared with default true or "not op". */
    public boolean hasPermission(Player player, String permission) {
        Object given = permissionDefaults.get(permission);
        return player.isOp() || Boolean.TRUE.equals(given) || "not op".equals(given);
    }

    /** Runs a command line for a player or the console; "/callback ID" runs a click callback. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.strip().replaceFirst("^/", "").split(" ", -1);
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (label.equals("callback") && args.length == 1) {
            return Callbacks.run(args[0], sender);
        }
        PluginCommand command = commands.get(label);
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, args) && command.getUsage() != null) {
                sender.sendMessage(command.getUsage().replace("<command>", label));
            }
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), exception);
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * Adventure's click callbacks: each is kept under an id and answers the command "/callback ID",
     * run by whoever clicks, until its uses run out. Found by Adventure through META-INF/services.
     */
    public static class Callbacks implements ClickCallback.Provider {
        private record Kept(ClickCallback<Audience> callback, int usesLeft) {
        }

        private static final Map<UUID, Kept> KEPT = new ConcurrentHashMap<>();

        @Override
        public ClickEvent create(ClickCallback<Audience> callback, ClickCallback.Options options) {
            UUID id = UUID.randomUUID();
            KEPT.put(id, new Kept(callback, options.uses()));
            return ClickEvent.runCommand("/callback " + id);
        }

        static boolean run(String id, Audience clicker) {
            UUID key;
            try {
                key = UUID.fromString(id);
            } catch (IllegalArgumentException exception) {
                return false;
            }
            Kept kept = KEPT.get(key);
            if (kept == null) {
                return false;
            }
            if (kept.usesLeft() == 1) {
                KEPT.remove(key);
            } else if (kept.usesLeft() != ClickCallback.UNLIMITED_USES) {
                KEPT.put(key, new Kept(kept.callback(), kept.usesLeft() - 1));
            }
            kept.callback().accept(clicker);
            return true;
        }
    }
}
