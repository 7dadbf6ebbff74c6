// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.potion;

public enum PotionEffectType { RESISTANCE, REGENERATION, FIRE_RESISTANCE, WATER_BREATHING }
