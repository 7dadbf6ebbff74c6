// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.block;

/**
 * Only UP and DOWN exist here; Bukkit's BlockFace has many more faces.
 */
public enum BlockFace {
    UP(1), DOWN(-1);

    final int modY;

    BlockFace(int modY) {
        this.modY = modY;
    }
}
