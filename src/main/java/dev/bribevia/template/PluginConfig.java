/*
 * Immutable snapshot of the plugin's settings, built in one pass from the loaded configuration.
 * Each setting has a built-in default for when its key is absent, and a reload replaces the whole
 * record rather than changing fields.
 */
package dev.bribevia.template;

import org.bukkit.configuration.file.FileConfiguration;

public record PluginConfig(
        int despawnTimerMinutes,
        boolean hasGore,
        boolean canGetZombified,
        boolean givesDeathCoords,
        boolean sortLootFromCorpses,
        boolean canOnlyBeLootedByOwner,
        boolean canBeLootedFromRightClicking,
        boolean instantLooting,
        boolean isImmovable,
        boolean staysAfterBeingLooted,
        boolean hasPlayerName,
        boolean hasDescription,
        boolean givesPlayerHead,
        boolean floatsInWater,
        boolean floatsInLava,
        boolean burnsInLava,
        boolean savesItemsFromVoid,
        boolean removeCorpseFinder,
        boolean canGetHit,
        boolean hasParticles,
        boolean givesXp
) {
    public static PluginConfig from(FileConfiguration config) {
        // The value -1 marks the old despawn-seconds key as absent, keeping that case apart from
        // an explicit zero.
        int legacySeconds = config.getInt("despawn-seconds", -1);
        // The minutes key wins whenever the file holds it; the bundled defaults don't count.
        // Otherwise legacy seconds are floored to minutes, e.g. 90 gives 1 and 59 gives 0.
        int despawnMinutes = config.contains("despawn-timer-minutes", true)
                ? config.getInt("despawn-timer-minutes", 0)
                : (legacySeconds >= 0 ? legacySeconds / 60 : 0);
        // Negative minutes from either key are clamped, e.g. despawn-timer-minutes of -5 stores 0.
        // Two settings also accept an older key spelling: gives-death-coords falls back to
        // gives-death-coordinates and can-be-looted-from-right-clicking to
        // can-be-looted-by-right-clicking, with true as the last default for both.
        return new PluginConfig(
                Math.max(0, despawnMinutes),
                config.getBoolean("has-gore", false),
                config.getBoolean("can-get-zombified", false),
                config.getBoolean("gives-death-coords", config.getBoolean("gives-death-coordinates", true)),
                config.getBoolean("sort-loot-from-corpses", true),
                config.getBoolean("can-only-be-looted-by-owner", false),
                config.getBoolean("can-be-looted-from-right-clicking", config.getBoolean("can-be-looted-by-right-clicking", true)),
                config.getBoolean("instant-looting", false),
                config.getBoolean("is-immovable", false),
                config.getBoolean("stays-after-being-looted", false),
                config.getBoolean("has-player-name", true),
                config.getBoolean("has-description", true),
                config.getBoolean("gives-player-head", false),
                config.getBoolean("floats-in-water", true),
                config.getBoolean("floats-in-lava", true),
                config.getBoolean("burns-in-lava", false),
                config.getBoolean("saves-items-from-void", true),
                config.getBoolean("remove-corpse-finder", false),
                config.getBoolean("can-get-hit", true),
                config.getBoolean("has-particles", true),
                config.getBoolean("gives-xp", true)
        );
    }
}
