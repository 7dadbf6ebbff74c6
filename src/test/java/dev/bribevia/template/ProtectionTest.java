/*
 * Checks how a corpse resists or reacts to damage, dispensers, mounts, mob targeting and portals,
 * what it drops when it dies, and how it moves each tick: floating in fluids and over the void,
 * burning in lava and being pulled back when immovable. Tests fire events directly and read
 * isCancelled, or set blocks and run ticks, switching settings with config() between stages on
 * fresh corpses.
 */
package dev.bribevia.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockDispenseArmorEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** What a corpse withstands and how it moves each tick. */
class ProtectionTest extends PluginTestBase {
    /**
     * Reports whether the event ends up cancelled after every listener has seen it.
     */
    boolean cancelled(Event event) {
        return server.getPluginManager().callEvent(event).isCancelled();
    }

    Mannequin corpse() {
        return dieAt(spot(0.5, 64, 0.5));
    }

    @Test
    void damageRules() throws Exception {
        Mannequin corpse = corpse();
        // A 0.5 hit from the owner leaves full health of 20 and fire damage is cancelled. A
        // 1-damage hit from the owner then removes the corpse without dropping anything.
        corpse.damage(0.5, player);
        assertTrue(corpse.isValid());
        assertEquals(20.0, corpse.getHealth());
        assertTrue(cancelled(new EntityDamageEvent(corpse, DamageCause.FIRE, 5)));
        assertTrue(corpse.isValid());
        corpse.damage(1, player);
        assertFalse(corpse.isValid());
        assertTrue(entities(Item.class).isEmpty());

        // With burns-in-lava on, the lava damage event is cancelled, yet the corpse is removed.
        config("burns-in-lava: true");
        corpse = corpse();
        assertTrue(cancelled(new EntityDamageEvent(corpse, DamageCause.LAVA, 5)));
        assertFalse(corpse.isValid());

        config("can-get-hit: false");
        corpse = corpse();
        assertTrue(corpse.isInvulnerable());
        assertTrue(cancelled(new EntityDamageEvent(corpse, DamageCause.ENTITY_ATTACK, 5)));
        assertTrue(corpse.isValid());

        config("can-only-be-looted-by-owner: true");
        corpse = corpse();
        // Under owner-only looting, a stranger's hit does nothing, while the owner's hit removes
        // the corpse.
        corpse.damage(5, server.addPlayer("Steve"));
        assertTrue(corpse.isValid());
        corpse.damage(5, player);
        assertFalse(corpse.isValid());
    }

    @Test
    void dispensersMountsTargetsAndPortalsAreRefused() throws Exception {
        Mannequin corpse = corpse();
        Entity zombie = spawn(EntityType.ZOMBIE, spot(3, 64, 3));
        assertTrue(cancelled(new BlockDispenseArmorEvent(world.getBlockAt(1, 64, 0), new ItemStack(Material.DIAMOND_HELMET), corpse)));
        // Only the corpse refuses dispensed armor. A plain mannequin spawned directly accepts it.
        assertFalse(cancelled(new BlockDispenseArmorEvent(world.getBlockAt(1, 64, 0), new ItemStack(Material.DIAMOND_HELMET), (Mannequin) spawn(EntityType.MANNEQUIN, spot(5, 64, 5)))));
        // The corpse cannot ride a minecart, but a zombie can carry it.
        assertFalse(spawn(EntityType.MINECART, spot(2, 64, 2)).addPassenger(corpse));
        assertTrue(zombie.addPassenger(corpse));
        // Withers, zoglins and wardens are never allowed to target the corpse. A vindicator may
        // target it until it is named Johnny.
        for (EntityType attacker : new EntityType[] {EntityType.WITHER, EntityType.ZOGLIN, EntityType.WARDEN}) {
            assertTrue(cancelled(new EntityTargetLivingEntityEvent(spawn(attacker, spot(4, 64, 4)), corpse)));
        }
        Entity vindicator = spawn(EntityType.VINDICATOR, spot(4, 64, 4));
        assertFalse(cancelled(new EntityTargetLivingEntityEvent(vindicator, corpse)));
        vindicator.customName(Component.text("Johnny"));
        assertTrue(cancelled(new EntityTargetLivingEntityEvent(vindicator, corpse)));
        // Portals are allowed until is-immovable is set.
        assertFalse(cancelled(new EntityPortalEvent(corpse, spot(0, 64, 0))));
        config("is-immovable: true");
        assertTrue(cancelled(new EntityPortalEvent(corpse, spot(0, 64, 0))));
    }

    @Test
    void dyingCorpseDropsItsContentOnly() {
        Mannequin corpse = corpse();
        // Without resistance, 0.6 damage kills the corpse from 0.5 health. The death drops exactly
        // the 7 stored items and one 30-XP orb.
        corpse.removePotionEffect(PotionEffectType.RESISTANCE);
        corpse.setHealth(0.5);
        corpse.damage(0.6);
        assertTrue(corpse.isDead());
        assertEquals(7, entities(Item.class).size());
        assertEquals(30, entities(ExperienceOrb.class).get(0).getExperience());
    }

    /**
     * Sets the block at the corpse's feet and the one above it, zeroes its velocity, runs one tick
     * and returns the vertical velocity that results.
     */
    double pushAfterTick(Mannequin corpse, Material at, Material above) {
        world.getBlockAt(0, 64, 0).setType(at);
        world.getBlockAt(0, 65, 0).setType(above);
        corpse.setVelocity(new Vector(0, 0, 0));
        ticks(1);
        return corpse.getVelocity().getY();
    }

    @Test
    void floatsInEachFluidOnlyByItsOwnSettingWhileTheBlockAboveIsFree() throws Exception {
        Mannequin corpse = corpse();
        // The push is 0.01 in water, and also in lava with water above. A stone block above, or
        // plain air, gives none. Each fluid's own setting switches off only that fluid's push.
        assertEquals(0.01, pushAfterTick(corpse, Material.WATER, Material.AIR));
        assertEquals(0.01, pushAfterTick(corpse, Material.LAVA, Material.WATER));
        assertEquals(0, pushAfterTick(corpse, Material.WATER, Material.STONE));
        assertEquals(0, pushAfterTick(corpse, Material.AIR, Material.AIR));
        config("floats-in-water: false");
        assertEquals(0, pushAfterTick(corpse, Material.WATER, Material.AIR));
        config("floats-in-lava: false");
        assertEquals(0, pushAfterTick(corpse, Material.LAVA, Material.AIR));
    }

    @Test
    void voidFloatBurningImmovableAndParticles() throws Exception {
        Mannequin corpse = corpse();
        // After 20 ticks the idle corpse shows happy-villager particles. Moved to y -70, it gets a
        // 0.01 upward push and end-rod particles instead.
        ticks(20);
        assertTrue(world.particles.stream().anyMatch(p -> p.particle() == Particle.HAPPY_VILLAGER));
        corpse.teleport(spot(0.5, -70, 0.5));
        world.particles.clear();
        ticks(20);
        assertEquals(0.01, corpse.getVelocity().getY());
        assertTrue(world.particles.stream().anyMatch(p -> p.particle() == Particle.END_ROD));

        config("burns-in-lava: true", "despawn-timer-minutes: 1");
        corpse.teleport(spot(0.5, 64, 0.5));
        assertEquals(1, entities(TextDisplay.class).size());
        // With burns-in-lava on, lava at the corpse's feet removes it and its timer display within
        // one tick, drops the 7 items and 30 XP, and plays the extinguish sound.
        world.getBlockAt(0, 64, 0).setType(Material.LAVA);
        ticks(1);
        assertFalse(corpse.isValid());
        assertTrue(entities(TextDisplay.class).isEmpty());
        assertEquals(7, entities(Item.class).size());
        assertEquals(30, entities(ExperienceOrb.class).get(0).getExperience());
        assertTrue(world.sounds.stream().anyMatch(s -> s.sound() == Sound.BLOCK_FIRE_EXTINGUISH));
    }

    @Test
    void immovableCorpseIsTakenBackEvery200Ticks() throws Exception {
        config("is-immovable: true");
        Mannequin corpse = corpse();
        assertFalse(corpse.hasGravity());
        // A moved immovable corpse stays where it was put for 199 ticks and is back at x 0.5 on
        // tick 200.
        corpse.teleport(spot(6.5, 64, 0.5));
        ticks(199);
        assertEquals(6.5, corpse.getLocation().getX());
        ticks(1);
        assertEquals(0.5, corpse.getLocation().getX());
    }
}
