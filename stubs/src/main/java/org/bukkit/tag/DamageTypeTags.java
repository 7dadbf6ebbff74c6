// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.tag;

import org.bukkit.NamespacedKey;

/** Damage type tags, by key. */
public final class DamageTypeTags {
    /**
     * In Bukkit this is a Tag.
     */
    public static final NamespacedKey IS_FIRE = new NamespacedKey("minecraft", "is_fire");

    private DamageTypeTags() {
    }
}
