// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Accepts null hitPosition; Bukkit's constructor rejects it.
 */
public record RayTraceResult(Vector hitPosition, Entity hitEntity, Block hitBlock) {
    public Vector getHitPosition() {
        return hitPosition;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }
}
