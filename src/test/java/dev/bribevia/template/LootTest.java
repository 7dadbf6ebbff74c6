/*
 * Covers getting items back from a corpse: the three interact routes, restoring items to their
 * slots, unsorted and overflowing loot, owner-only looting, kept empty corpses, the sneak
 * countdown and its cancellation, and the despawn timer. The helpers fire the raw events and read
 * the expires_at value, and most tests move time forward with ticks() after a config change.
 */
package dev.bribevia.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Looting by right-click and by sneaking, and the despawn timer. */
class LootTest extends PluginTestBase {
    /**
     * Fires the at-entity interact event with a fixed hit vector, which is the right-click route
     * these tests use.
     */
    void rightClick(Player clicker, Mannequin corpse) {
        server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(clicker, corpse, new Vector(0, 1, 0)));
    }

    /**
     * The event fires before the flag changes, so during the event the player still reports the
     * previous sneaking state.
     */
    void sneak(boolean sneaking) {
        server.getPluginManager().callEvent(new PlayerToggleSneakEvent(player, sneaking));
        player.setSneaking(sneaking);
    }

    /**
     * Unboxing the stored Long throws if the corpse has no expires_at value.
     */
    long expiresAt(Mannequin corpse) {
        return corpse.getPersistentDataContainer().get(new NamespacedKey(plugin, "expires_at"), PersistentDataType.LONG);
    }

    @Test
    void rightClickGivesItemsBackIntoTheirSlotsWithXpAndHead() throws Exception {
        config("gives-player-head: true");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        rightClick(player, corpse);
        PlayerInventory inventory = player.getInventory();
        assertEquals(Material.DIAMOND_SWORD, inventory.getItem(0).getType());
        assertEquals(new ItemStack(Material.BREAD, 10), inventory.getItem(5));
        assertEquals(Material.DIAMOND_BOOTS, inventory.getBoots().getType());
        assertEquals(Material.DIAMOND_HELMET, inventory.getHelmet().getType());
        assertEquals(Material.SHIELD, inventory.getItemInOffHand().getType());
        // With gives-player-head on, the owner's head lands in slot 1, which is empty after the
        // sword is restored to slot 0.
        assertEquals("Alex", ((SkullMeta) inventory.getItem(1).getItemMeta()).getOwningPlayer().getName());
        assertEquals(30, player.getTotalExperience());
        assertFalse(corpse.isValid());
        assertTrue(corpses().isEmpty());
    }

    @Test
    void theOtherTwoClickRoutesLootToo() {
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        // From three blocks back at yaw 0, facing the corpse, a right-click at the air still loots
        // it.
        player.teleport(new org.bukkit.Location(world, 0.5, 64, -2.5, 0, 0));
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        assertFalse(corpse.isValid());

        Mannequin second = dieAt(spot(0.5, 64, 0.5));
        server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, second));
        assertFalse(second.isValid());
        assertEquals(Material.DIAMOND_SWORD, player.getInventory().getItem(0).getType());
    }

    @Test
    void unsortedLootTakesFreeSlotsAndOverflowDropsAtThePlayer() throws Exception {
        config("sort-loot-from-corpses: false");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        rightClick(player, corpse);
        // Unsorted loot fills slots 0 to 6 with seven distinct types, so the boots and off-hand
        // slots stay empty.
        assertEquals(7, java.util.stream.IntStream.range(0, 7).mapToObj(player.getInventory()::getItem).map(ItemStack::getType).distinct().count());
        assertNull(player.getInventory().getBoots());
        assertNull(player.getInventory().getItemInOffHand());

        config("sort-loot-from-corpses: true");
        corpse = dieAt(spot(0.5, 64, 0.5));
        // With all 36 main slots full of dirt, the armor still goes back on, while the sword and
        // then the bread drop at the player's x of 3.5.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Material.DIRT, 64));
        }
        player.teleport(spot(3.5, 64, 0.5));
        rightClick(player, corpse);
        assertEquals(Material.DIAMOND_LEGGINGS, player.getInventory().getLeggings().getType());
        List<Item> dropped = entities(Item.class);
        assertEquals(List.of(Material.DIAMOND_SWORD, Material.BREAD), dropped.stream().map(i -> i.getItemStack().getType()).toList());
        assertTrue(dropped.stream().allMatch(drop -> drop.getLocation().getX() == 3.5));
    }

    @Test
    void onlyTheOwnerMayLootWhenSoConfigured() throws Exception {
        config("can-only-be-looted-by-owner: true");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        Player other = server.addPlayer("Steve");
        rightClick(other, corpse);
        // A non-owner's click gets a refusal, leaves the corpse in place and gives nothing.
        assertTrue(last(other.messages).contains("you are NOT the owner of this one!"));
        assertTrue(corpse.isValid());
        assertNull(other.getInventory().getItem(0));
    }

    @Test
    void keptCorpseStaysEmptyUntilOnePunch() throws Exception {
        config("stays-after-being-looted: true");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        // The first click empties the corpse and marks it Looted. A second click gives nothing,
        // and a single hit for 1 damage removes it.
        rightClick(player, corpse);
        assertTrue(corpse.isValid());
        assertEquals("Looted", plain(corpse.getDescription()));
        assertNull(corpse.getEquipment().getHelmet());
        player.getInventory().clear();
        rightClick(player, corpse);
        assertNull(player.getInventory().getItem(0));
        corpse.damage(1, player);
        assertFalse(corpse.isValid());
    }

    @Test
    void sneakingCountsDownFiveSecondsWithTheTimerPaused() throws Exception {
        config("can-be-looted-from-right-clicking: false", "despawn-timer-minutes: 1");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        assertEquals("Sneak here to get your items back", plain(corpse.getDescription()));
        player.teleport(spot(1.5, 64, 0.5));
        sneak(true);
        // In 100 ticks, five countdown lines appear, one per second, and expires_at stays at
        // 60000, the 1-minute value, so the timer is paused. Tick 101 completes the loot.
        ticks(100);
        assertEquals(List.of("Getting Items in: 5", "Getting Items in: 4", "Getting Items in: 3", "Getting Items in: 2", "Getting Items in: 1"),
                player.actionBars.stream().map(PluginTestBase::plain).toList());
        assertEquals(60000, expiresAt(corpse));
        assertTrue(corpse.isValid());
        ticks(1);
        assertFalse(corpse.isValid());
        assertEquals(Material.DIAMOND_SWORD, player.getInventory().getItem(0).getType());
    }

    @Test
    void standingUpOrWalkingAwayCancelsAndInstantLootingSkipsTheCountdown() throws Exception {
        config("can-be-looted-from-right-clicking: false", "despawn-timer-minutes: 1");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        player.teleport(spot(1.5, 64, 0.5));
        sneak(true);
        // Standing up after 30 ticks stops the countdown at two lines, and expires_at falls below
        // 60000 afterwards.
        ticks(30);
        sneak(false);
        ticks(120);
        assertTrue(corpse.isValid());
        assertEquals(2, player.actionBars.size());
        assertTrue(expiresAt(corpse) < 60000);

        sneak(true);
        ticks(30);
        // Walking three blocks away also cancels a countdown. Coming back while still sneaking
        // does not restart it, so there are four lines in total.
        player.teleport(spot(4.5, 64, 0.5));
        ticks(20);
        player.teleport(spot(1.5, 64, 0.5));
        ticks(120);
        assertTrue(corpse.isValid());
        assertEquals(4, player.actionBars.size());

        // With instant-looting on, a fresh sneak press loots at once, without any ticks.
        config("can-be-looted-from-right-clicking: false", "instant-looting: true");
        sneak(false);
        sneak(true);
        assertFalse(corpse.isValid());
    }

    @Test
    void despawnTimerCountsDownAndRemovesTheCorpse() throws Exception {
        config("despawn-timer-minutes: 1");
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        TextDisplay timer = (TextDisplay) corpse.getPassengers().get(0);
        assertEquals("Despawns in: 1:00", plain(timer.text()));
        // Twenty ticks take one second off the display. At 20 ticks a second, 1 minute is 1200
        // ticks: the corpse survives tick 1199 and is gone, together with its display, at tick
        // 1200.
        ticks(20);
        assertEquals("Despawns in: 0:59", plain(timer.text()));
        ticks(1179);
        assertTrue(corpse.isValid());
        ticks(1);
        assertFalse(corpse.isValid());
        assertFalse(timer.isValid());
    }
}
