// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A block position of a world; its type lives in the world (AIR unless set). */
public record Block(World world, int x, int y, int z) {
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    /**
     * Applies only the y offset, where Bukkit's getRelative also adds the face's x and z offsets.
     */
    public Block getRelative(BlockFace face) {
        return new Block(world, x, y + face.modY, z);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
