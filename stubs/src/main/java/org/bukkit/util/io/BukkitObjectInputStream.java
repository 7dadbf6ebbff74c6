// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads what BukkitObjectOutputStream wrote. */
public class BukkitObjectInputStream extends ObjectInputStream {
    /**
     * Unlike Bukkit, unwraps no ConfigurationSerializable objects.
     */
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
