// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;
    private boolean dead;
    private boolean canPickupItems = true;
    private boolean removeWhenFarAway = true;
    private EntityDamageEvent lastDamageCause;

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // No range check and no death here: Bukkit throws for values below 0 or above max health,
        // and 0 kills the entity.
        this.health = health;
    }

    public void addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.type(), effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return potionEffects.get(type);
    }

    public boolean getCanPickupItems() {
        return canPickupItems;
    }

    public void setCanPickupItems(boolean canPickupItems) {
        this.canPickupItems = canPickupItems;
    }

    public void setRemoveWhenFarAway(boolean removeWhenFarAway) {
        this.removeWhenFarAway = removeWhenFarAway;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    /**
     * Empty here; Bukkit plays the arm swing animation.
     */
    public void swingMainHand() {
    }

    public void damage(double amount) {
        damage(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount));
    }

    public void damage(double amount, Entity source) {
        damage(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    /** Invulnerable entities get no event; otherwise the event's final damage is taken and 0 health dies. */
    private void damage(EntityDamageEvent event) {
        if (isInvulnerable() || dead || Bukkit.getPluginManager().callEvent(event).isCancelled()) {
            return;
        }
        lastDamageCause = event;
        health = Math.max(0, health - event.getFinalDamage());
        if (health <= 0) {
            dead = true;
            die();
        }
    }

    /** Fires EntityDeathEvent with the equipment that passes its drop chance, drops the result and removes the entity. */
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack item = equipment.getItem(slot);
            if (item != null && Math.random() < equipment.getDropChance(slot)) {
                drops.add(item);
            }
        }
        // Dropped experience is always 0 and no loot-table drops are added, unlike Bukkit's mob
        // deaths.
        EntityDeathEvent event = Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, drops, 0));
        dropAll(event);
        remove();
    }

    void dropAll(EntityDeathEvent event) {
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(getLocation(), drop);
        }
        if (event.getDroppedExp() > 0) {
            getWorld().spawn(getLocation(), ExperienceOrb.class).setExperience(event.getDroppedExp());
        }
    }

    @Override
    public boolean isDead() {
        return dead || super.isDead();
    }

    void respawn() {
        dead = false;
        health = 20;
        setFireTicks(0);
    }
}
