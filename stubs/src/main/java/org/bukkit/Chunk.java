// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

/** A 16x16 column of a world, by chunk coordinates. */
public record Chunk(World world, int x, int z) {
    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public Entity[] getEntities() {
        return isLoaded() ? world.entitiesIn(x, z).toArray(new Entity[0]) : new Entity[0];
    }

    public World getWorld() {
        return world;
    }
}
