/*
 * Kills the equipped player in different places and settings, then checks what the death leaves: a
 * mannequin corpse with its stored items and XP, the death-coordinates message, gore effects, and
 * the zombie corpse variant. Every death goes through dieAt or kill, so the loss is always the
 * sword, bread, diamond armor, shield and 30 XP set by equip.
 */
package dev.bribevia.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** What a death leaves. */
class DeathTest extends PluginTestBase {
    @Test
    void corpseHoldsTheItemsBySlotAndTheXp() throws Exception {
        Mannequin corpse = dieAt(spot(0.5, 64, 0.5));
        // The items are kept as one string under the plug-in's items key, and deserializeSlotted
        // turns that string back into a map from slot to item.
        Map<Integer, ItemStack> stored = ItemSerialization.deserializeSlotted(corpse.getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "items"), PersistentDataType.STRING));
        // Slot 0 holds the sword, slot 5 the bread, slots 36 to 39 the four armor pieces and slot
        // 40 the shield, matching where equip put them.
        assertEquals(List.of(0, 5, 36, 37, 38, 39, 40), stored.keySet().stream().sorted().toList());
        assertEquals(new ItemStack(Material.BREAD, 10), stored.get(5));
        assertEquals(Material.DIAMOND_BOOTS, stored.get(36).getType());
        assertEquals(Material.SHIELD, stored.get(40).getType());
        assertEquals(30, corpse.getPersistentDataContainer().get(new NamespacedKey(plugin, "xp"), PersistentDataType.INTEGER));
        assertEquals(64, corpse.getLocation().getY());
        // The player ends with an empty inventory and no XP, and nothing drops into the world,
        // because everything went into the corpse.
        assertTrue(java.util.Arrays.stream(player.getInventory().getContents()).allMatch(item -> item == null));
        assertEquals(0, player.getTotalExperience());
        assertTrue(entities(Item.class).isEmpty() && entities(ExperienceOrb.class).isEmpty());
        assertEquals(Material.DIAMOND_HELMET, corpse.getEquipment().getHelmet().getType());
        assertEquals(Material.DIAMOND_SWORD, corpse.getEquipment().getItemInMainHand().getType());
        assertEquals(Material.SHIELD, corpse.getEquipment().getItemInOffHand().getType());
        assertEquals("Alex", plain(corpse.customName()));
        assertEquals("Right click here to get your items back", plain(corpse.getDescription()));
        assertEquals("Alex", corpse.getProfile().name());
        assertTrue(corpse.getScoreboardTags().contains("player_corpses.latest"));
    }

    @Test
    void latestTagLeavesOlderCorpsesInEveryWorld() {
        Mannequin nether = dieAt(new org.bukkit.Location(server.getWorld("world_nether"), 0.5, 40, 0.5));
        dieAt(spot(0.5, 64, 0.5));
        assertFalse(nether.getScoreboardTags().contains("player_corpses.latest"));
        // After the second death, exactly one corpse across all worlds keeps the latest tag.
        assertEquals(1, corpses().stream().filter(c -> c.getScoreboardTags().contains("player_corpses.latest")).count());
    }

    @Test
    void voidDeathStandsAboveTheFloorAndSpectatorsLeaveNone() {
        // A death at y -80, below the floor, places the corpse at -62, while the message reports
        // -64.
        assertEquals(-62, dieAt(spot(0.5, -80, 0.5)).getLocation().getY());
        assertEquals("Died at: 0 -64 0 in overworld", last(player.messages));
        corpses().forEach(Mannequin::remove);
        // A spectator death with a full inventory must leave no corpse at all.
        player.setGameMode(GameMode.SPECTATOR);
        equip(player);
        kill(player, null);
        assertTrue(corpses().isEmpty());
    }

    @Test
    void goreLeavesSoundsParticlesAndPropsThatVanish() throws Exception {
        config("has-gore: true");
        dieAt(spot(0.5, 64, 0.5));
        assertTrue(world.sounds.stream().anyMatch(s -> s.sound() == Sound.ENTITY_GENERIC_DEATH));
        assertTrue(world.particles.stream().anyMatch(p -> p.particle() == Particle.BLOCK));
        List<Item> props = entities(Item.class);
        // There must be at least five props, each with the fixed pickup delay and the bone tag.
        // One tick later dust particles appear, and after 51 ticks in total every prop is gone.
        assertTrue(props.size() >= 5);
        assertTrue(props.stream().allMatch(prop -> prop.getPickupDelay() == 655340 && prop.getScoreboardTags().contains("player_corpses.bone")));
        ticks(1);
        assertTrue(world.particles.stream().anyMatch(p -> p.particle() == Particle.DUST));
        ticks(50);
        assertTrue(entities(Item.class).isEmpty());
    }

    @Test
    void deathCoordinatesOfferTeleportOnlyInCreative() {
        dieAt(spot(10.5, 64, -3.5));
        assertEquals("Died at: 10 64 -4 in overworld", last(player.messages));
        // Message 0 comes from the first death, which happened in survival, so it has no clickable
        // teleport.
        assertTrue(clickEvents(player.messages.get(0)).isEmpty());

        player.setGameMode(GameMode.CREATIVE);
        dieAt(spot(20.5, 70, 0.5));
        assertEquals("Died at: 20 70 0 in overworld [TP]", last(player.messages));
        Player other = server.addPlayer("Steve");
        // Only the latest message belongs to the creative death. Steve is refused, and the owner
        // is moved to 20.5, 70.
        click(other, player.messages.get(player.messages.size() - 1));
        assertEquals("You must be in creative or spectator mode to teleport.", last(other.messages));
        click(player, player.messages.get(player.messages.size() - 1));
        assertEquals(20.5, player.getLocation().getX());
        assertEquals(70, player.getLocation().getY());
    }

    @Test
    void zombieKillLeavesZombieCorpseThatDropsTheItemsWhenKilled() throws Exception {
        config("can-get-zombified: true");
        // A husk is a Zombie, so with can-get-zombified on, the death leaves a husk corpse instead
        // of a mannequin.
        Zombie killer = (Zombie) spawn(EntityType.HUSK, spot(2.5, 64, 0.5));
        player.teleport(spot(0.5, 64, 0.5));
        equip(player);
        kill(player, killer);
        assertTrue(corpses().isEmpty());
        Zombie corpse = entities(Zombie.class).stream().filter(z -> z != killer).findFirst().orElseThrow();
        assertEquals(EntityType.HUSK, corpse.getType());
        assertEquals("Alex", plain(corpse.customName()));
        assertEquals(Material.DIAMOND_CHESTPLATE, corpse.getEquipment().getChestplate().getType());
        assertEquals("Alex", ((SkullMeta) corpse.getEquipment().getHelmet().getItemMeta()).getPlayerProfile().getName());

        // The corpse is moved before it dies, to show that drops fall where it dies, at x 5.5:
        // seven items and one 30-XP orb.
        corpse.teleport(spot(5.5, 64, 5.5));
        corpse.damage(100, server.addPlayer("Steve"));
        assertFalse(corpse.isValid());
        List<Item> drops = entities(Item.class);
        assertEquals(7, drops.size());
        assertTrue(drops.stream().allMatch(drop -> drop.getLocation().getX() == 5.5));
        assertTrue(drops.stream().anyMatch(drop -> drop.getItemStack().getType() == Material.DIAMOND_HELMET));
        assertEquals(30, entities(ExperienceOrb.class).get(0).getExperience());
    }
}
