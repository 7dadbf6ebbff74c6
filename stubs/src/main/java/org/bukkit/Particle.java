// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit;

public enum Particle {
    BLOCK, CAMPFIRE_COSY_SMOKE, CLOUD, COMPOSTER, CRIT, DUST, END_ROD, FLAME, HAPPY_VILLAGER, LAVA;

    public record DustOptions(Color color, float size) {
    }
}
