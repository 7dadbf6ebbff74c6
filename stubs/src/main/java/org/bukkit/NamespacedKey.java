// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit;

import java.io.Serializable;
import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) implements Serializable {
    public NamespacedKey(JavaPlugin plugin, String key) {
        // Unlike Bukkit, invalid key characters are not rejected here.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public String getKey() {
        return key;
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
