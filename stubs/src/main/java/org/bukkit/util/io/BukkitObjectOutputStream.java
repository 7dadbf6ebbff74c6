// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Writes items with Java serialization. */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    /**
     * Unlike Bukkit, doesn't wrap ConfigurationSerializable objects.
     */
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
