// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockDispenseArmorEvent extends Event implements Cancellable {
    private final Block block;
    private final ItemStack item;
    private final LivingEntity target;

    public BlockDispenseArmorEvent(Block block, ItemStack item, LivingEntity target) {
        this.block = block;
        this.item = item;
        this.target = target;
    }

    public Block getBlock() {
        return block;
    }

    public ItemStack getItem() {
        return item;
    }

    public LivingEntity getTargetEntity() {
        return target;
    }
}
