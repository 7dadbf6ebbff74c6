// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** The final damage is the damage less a fifth of it for each level of Resistance, down to 0; armor is not modelled. */
public class EntityDamageEvent extends Event implements Cancellable {
    public enum DamageCause { CUSTOM, ENTITY_ATTACK, FIRE, FIRE_TICK, LAVA, VOID }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public double getFinalDamage() {
        PotionEffect resistance = entity instanceof LivingEntity living ? living.getPotionEffect(PotionEffectType.RESISTANCE) : null;
        return resistance == null ? damage : damage * Math.max(0, 25 - (resistance.amplifier() + 1) * 5) / 25;
    }
}
