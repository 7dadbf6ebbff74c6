/*
 * Gives each test a fresh server, plug-in, overworld named world and player Alex, and stops the
 * server afterwards. It also holds the helpers the test classes share. config() rewrites the
 * config file and reloads it from the console, and dieAt() produces a corpse in one call. plain()
 * and clickEvents() turn captured components into comparable text and runnable commands.
 */
package dev.bribevia.template;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a temporary folder with the plug-in loaded from its plugin.yml. */
abstract class PluginTestBase {
    /**
     * JUnit gives every test a new, empty temporary directory, so config files never carry over
     * between tests.
     */
    @TempDir
    Path folder;
    Server server;
    BribeViaTemplatePlugin plugin;
    World world;
    Player player;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder.toFile());
        plugin = (BribeViaTemplatePlugin) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugin(plugin);
        world = server.getWorld("world");
        player = server.addPlayer("Alex");
        // Puts a solid block under 0,64,0, the spot most tests die at.
        world.getBlockAt(0, 63, 0).setType(Material.STONE);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Writes these config lines (the other keys fall back) and applies them with /bribevia reload. */
    void config(String... lines) throws IOException {
        // Files.write replaces the whole file, so each call discards the settings from earlier
        // calls.
        Files.write(folder.resolve("plugins/BribeVia/config.yml"), List.of(lines));
        server.dispatchCommand(server.getConsoleSender(), "bribevia reload");
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** Sword in the held slot 0, bread in 5, diamond armor, a shield in the off hand and 30 XP. */
    void equip(Player target) {
        PlayerInventory inventory = target.getInventory();
        inventory.clear();
        inventory.setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        inventory.setItem(5, new ItemStack(Material.BREAD, 10));
        inventory.setArmorContents(new ItemStack[] {new ItemStack(Material.DIAMOND_BOOTS), new ItemStack(Material.DIAMOND_LEGGINGS),
                new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.DIAMOND_HELMET)});
        inventory.setItemInOffHand(new ItemStack(Material.SHIELD));
        target.setTotalExperience(30);
    }

    /** Kills the player where it stands, by a hit of the given entity or by plain damage. */
    void kill(Player target, Entity killer) {
        // A player at the default 20 health dies from one hit of 100 damage.
        if (killer == null) {
            target.damage(100);
        } else {
            target.damage(100, killer);
        }
    }

    /**
     * Teleports, equips and kills the shared player with no killer. It then returns the first
     * mannequin found in world order, which is the new corpse only if no other corpse is listed
     * before it.
     */
    Mannequin dieAt(Location location) {
        player.teleport(location);
        equip(player);
        kill(player, null);
        return corpses().get(0);
    }

    List<Mannequin> corpses() {
        List<Mannequin> found = new ArrayList<>();
        for (World each : server.getWorlds()) {
            for (Entity entity : each.getEntities()) {
                if (entity instanceof Mannequin mannequin) {
                    found.add(mannequin);
                }
            }
        }
        return found;
    }

    <T extends Entity> List<T> entities(Class<T> type) {
        // Searches only the world named world, unlike corpses(), which searches every world.
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    Location spot(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    static String plain(Component component) {
        // Null passes through, so an absent custom name compares as null.
        return component == null ? null : PlainTextComponentSerializer.plainText().serialize(component);
    }

    static String last(List<Component> messages) {
        return plain(messages.get(messages.size() - 1));
    }

    /** Clicks the first click event in the component, as the client does: it runs its command. */
    void click(Player clicker, Component component) {
        // Runs the first click event's value as a command from the clicker. It throws if the
        // component carries no click event.
        server.dispatchCommand(clicker, clickEvents(component).get(0).value());
    }

    /**
     * Collects depth-first: the component's own event comes first, then its children's events in
     * child order.
     */
    static List<ClickEvent> clickEvents(Component component) {
        List<ClickEvent> events = new ArrayList<>();
        if (component.clickEvent() != null) {
            events.add(component.clickEvent());
        }
        component.children().forEach(child -> events.addAll(clickEvents(child)));
        return events;
    }

    Entity spawn(EntityType type, Location location) {
        return location.getWorld().spawnEntity(location, type);
    }
}
