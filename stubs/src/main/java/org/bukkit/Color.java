// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit;

public record Color(int argb) {
    public static final Color RED = new Color(0xFFFF0000);

    public static Color fromARGB(int argb) {
        return new Color(argb);
    }
}
