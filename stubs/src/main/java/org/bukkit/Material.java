// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Blocks are solid unless air, fluid or a water plant; tools, armor and shields stack to 1. */
public enum Material {
    AIR(64, false), VOID_AIR(64, false), CAVE_AIR(64, false), WATER(64, false), LAVA(64, false),
    BUBBLE_COLUMN(64, false), KELP(64, false), SEAGRASS(64, false), TALL_SEAGRASS(64, false),
    STONE(64, true), DIRT(64, true), REDSTONE_BLOCK(64, true),
    PLAYER_HEAD(64, false), SKELETON_SKULL(64, false), POISONOUS_POTATO(64, false), BREAD(64, false),
    DIAMOND_SWORD(1, false), SHIELD(1, false), DIAMOND_HELMET(1, false),
    DIAMOND_CHESTPLATE(1, false), DIAMOND_LEGGINGS(1, false), DIAMOND_BOOTS(1, false);

    private final int maxStackSize;
    private final boolean solid;

    Material(int maxStackSize, boolean solid) {
        this.maxStackSize = maxStackSize;
        this.solid = solid;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return name().endsWith("AIR");
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
