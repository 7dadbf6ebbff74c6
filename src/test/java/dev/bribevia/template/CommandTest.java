/*
 * Drives the plug-in through commands, chunk unloads and loads, entity spawns, hopper pickup
 * events and config reloads, then checks chat output, teleports, corpse state and scoreboard
 * teams. Most tests get a corpse from dieAt, change settings with config() and compare the plain
 * text of messages captured on the player. The run helper keeps only the lines that one command
 * produced.
 */
package dev.bribevia.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

/** Commands, chunk loads, wardens, hoppers, config and item serialization. */
class CommandTest extends PluginTestBase {
    /**
     * Counts the messages before dispatch and returns only those appended afterwards, as plain
     * text, so earlier death messages are left out. With 3 messages before and 9 after, messages 3
     * to 8 come back.
     */
    List<String> run(Player sender, String command) {
        int before = sender.messages.size();
        server.dispatchCommand(sender, command);
        return sender.messages.subList(before, sender.messages.size()).stream().map(PluginTestBase::plain).toList();
    }

    @Test
    void corpseFinderListsOwnCorpsesNewestFirstWithTeleport() throws Exception {
        config("despawn-timer-minutes: 2", "stays-after-being-looted: true");
        Mannequin older = dieAt(spot(0.5, 64, 0.5));
        // Because stays-after-being-looted is on, this interaction loots the older corpse but
        // keeps it, so it is listed as Looted later.
        server.getPluginManager().callEvent(new org.bukkit.event.player.PlayerInteractEntityEvent(player, older));
        // The pause separates the two deaths in time, so the newest-first order has something to
        // sort by.
        Thread.sleep(5);
        dieAt(new org.bukkit.Location(server.getWorld("world_nether"), 7.5, 30, 8.5));
        server.dispatchCommand(player, "corpsefinder");
        // In survival mode, no message so far carries a click event, including the finder's own
        // lines.
        assertTrue(player.messages.stream().allMatch(message -> clickEvents(message).isEmpty()));
        player.setGameMode(GameMode.CREATIVE);
        List<String> lines = run(player, "corpsefinder");
        // The nether corpse comes first because it is the latest, and the looted overworld corpse
        // comes second. Coordinates are floored, so 7.5, 30, 8.5 shows as 7 30 8.
        assertEquals(List.of("Corpse Finder", "=============================================", "Currently Loaded Corpses",
                "Alex: 7 30 8 nether [TP] (Latest)\nCreated 0 minute(s) ago Despawns in 2 minute(s)",
                "Alex: 0 64 0 overworld [TP] Looted\nCreated 0 minute(s) ago Despawns in 2 minute(s)",
                "============================================="), lines);
        // Counting from the end, the last message is the closing separator, the one before it is
        // the overworld entry, and the third from last is the nether entry, whose [TP] command
        // runs here.
        click(player, player.messages.get(player.messages.size() - 3));
        assertEquals("world_nether", player.getWorld().getName());
        assertEquals(7.5, player.getLocation().getX());
        Player other = server.addPlayer("Steve");
        // Steve was never switched to creative, so the same command is refused for him.
        click(other, player.messages.get(player.messages.size() - 3));
        assertEquals("You must be in creative or spectator mode to teleport.", last(other.messages));
    }

    @Test
    void corpseFinderAnswersNoneDisabledAndConsole() throws Exception {
        dieAt(spot(0.5, 64, 0.5));
        // With chunk 0,0 unloaded, the only corpse is outside any loaded chunk, so the finder
        // reports none.
        world.unloadChunk(0, 0);
        assertEquals(List.of("No corpses found in any currently loaded chunks!"), run(player, "corpsefinder"));
        config("remove-corpse-finder: true");
        assertEquals(List.of("You cannot access this, corpse finder is disabled in the config!"), run(player, "corpsefinder"));
        List<String> consoleLines = new ArrayList<>();
        // This anonymous sender records plain string messages, so the player-only refusal can be
        // read back.
        server.dispatchCommand(new ConsoleCommandSender() {
            @Override
            public void sendMessage(String message) {
                consoleLines.add(message);
            }
        }, "corpsefinder");
        assertEquals(List.of("Only players can use this command."), consoleLines);
    }

    @Test
    void reloadUpdatesLoadedCorpsesAndRefusesOthers() throws Exception {
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        // The file is written directly rather than through config(), so nothing reloads until the
        // commands below, and the refusal can be checked first.
        java.nio.file.Files.write(folder.resolve("plugins/BribeVia/config.yml"), List.of("has-player-name: false", "despawn-timer-minutes: 1"));
        Player other = server.addPlayer("Steve");
        assertEquals(List.of("You do not have permission to do that."), run(other, "bribevia reload"));
        assertEquals("Alex", plain(corpse.customName()));
        player.setOp(true);
        assertEquals(List.of("BribeVia config reloaded."), run(player, "bribevia reload"));
        // After the reload, has-player-name false clears the name on the existing corpse, and its
        // timer passenger restarts at 1:00.
        assertEquals("", plain(corpse.customName()));
        assertEquals("Despawns in: 1:00", plain(((TextDisplay) corpse.getPassengers().get(0)).text()));
        // Any subcommand other than reload gets the usage line. Tab completion offers reload, and
        // nothing for an unknown prefix.
        assertEquals(List.of("Usage: /bribevia reload"), run(player, "bribevia list"));
        assertEquals(List.of("reload"), server.tabComplete(player, "bribevia "));
        assertEquals(List.of(), server.tabComplete(player, "bribevia x"));
    }

    @Test
    void chunkLoadUpdatesItsCorpsesNowAndOnTheNextTick() {
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        // A rename while the chunk is unloaded is undone as soon as the chunk loads. The second
        // rename shows that another pass runs on the next tick.
        world.unloadChunk(0, 0);
        corpse.customName(Component.text("renamed"));
        world.loadChunk(0, 0);
        assertEquals("Alex", plain(corpse.customName()));
        corpse.customName(Component.text("renamed"));
        ticks(1);
        assertEquals("Alex", plain(corpse.customName()));
    }

    @Test
    void wardensJoinTheCorpseTeamAndHoppersRefuseGoreProps() throws Exception {
        config("has-gore: true");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        Entity warden = spawn(EntityType.WARDEN, spot(3, 64, 3));
        var team = server.getScoreboardManager().getMainScoreboard().getTeam("corpse_friend");
        // The team stores entries as UUID strings, and both the warden and the corpse must be
        // members.
        assertTrue(team.hasEntry(warden.getUniqueId().toString()) && team.hasEntry(corpse.getUniqueId().toString()));
        // With has-gore on, the death drops gore props, and the first item entity in the world is
        // taken as one of them.
        Item prop = entities(Item.class).get(0);
        assertTrue(server.getPluginManager().callEvent(new InventoryPickupItemEvent(prop)).isCancelled());
        Item bread = world.dropItem(spot(2, 64, 2), new ItemStack(Material.BREAD));
        assertFalse(server.getPluginManager().callEvent(new InventoryPickupItemEvent(bread)).isCancelled());
    }

    @Test
    void legacyKeysCountOnlyWhereTheNewKeyIsAbsent() throws Exception {
        // Only legacy keys are set here, so they apply: 150 despawn seconds comes out as 2
        // minutes, and the other two flags are false.
        config("despawn-seconds: 150", "gives-death-coordinates: false", "can-be-looted-by-right-clicking: false");
        PluginConfig legacy = plugin.getRuntimeConfig();
        assertEquals(2, legacy.despawnTimerMinutes());
        assertTrue(plugin.getConfig().contains("despawn-timer-minutes"));
        assertEquals("Despawns in: 2:00", plain(((TextDisplay) dieAt(spot(0.5, 64, 0.5)).getPassengers().get(0)).text()));
        assertFalse(legacy.givesDeathCoords() || legacy.canBeLootedFromRightClicking());
        // When a legacy key and its new key are both present, the new key wins, even a new value
        // of 0 minutes against 150 legacy seconds.
        config("despawn-seconds: 150", "despawn-timer-minutes: 0", "gives-death-coordinates: false", "gives-death-coords: true",
                "can-be-looted-by-right-clicking: false", "can-be-looted-from-right-clicking: true");
        PluginConfig current = plugin.getRuntimeConfig();
        assertEquals(0, current.despawnTimerMinutes());
        assertTrue(current.givesDeathCoords() && current.canBeLootedFromRightClicking());
    }

    @Test
    void itemsSurviveTheBase64RoundTrips() throws Exception {
        // The head has an owning player and the potato has an item model, so the round trip must
        // keep item meta, not just type and amount.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skull = (SkullMeta) head.getItemMeta();
        skull.setOwningPlayer(player);
        head.setItemMeta(skull);
        ItemStack modelled = new ItemStack(Material.POISONOUS_POTATO, 3);
        ItemMeta meta = modelled.getItemMeta();
        meta.setItemModel(new org.bukkit.NamespacedKey("minecraft", "bone"));
        modelled.setItemMeta(meta);
        List<ItemStack> items = List.of(head, modelled, new ItemStack(Material.BREAD, 12));
        assertEquals(items, ItemSerialization.deserialize(ItemSerialization.serialize(items)));
        Map<Integer, ItemStack> slotted = new java.util.LinkedHashMap<>(Map.of(39, head));
        slotted.put(2, modelled);
        // The keys were inserted as 39, then 2, and the round trip must keep that order rather
        // than sort it.
        assertEquals(List.of(39, 2), List.copyOf(ItemSerialization.deserializeSlotted(ItemSerialization.serializeSlotted(slotted)).keySet()));
        assertEquals(slotted, ItemSerialization.deserializeSlotted(ItemSerialization.serializeSlotted(slotted)));
        assertEquals(modelled, ItemSerialization.deserializeItem(ItemSerialization.serializeItem(modelled)));
    }
}
