// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
}
