// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * The stack stays null until setItemStack is called, unlike Paper, where an item entity always
 * holds one.
 */
public class Item extends Entity {
    private ItemStack itemStack;
    private int pickupDelay = 10;
    private boolean canMobPickup = true;
    private boolean willAge = true;

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack.clone();
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void setPickupDelay(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    public boolean canMobPickup() {
        return canMobPickup;
    }

    public void setCanMobPickup(boolean canMobPickup) {
        this.canMobPickup = canMobPickup;
    }

    public boolean willAge() {
        return willAge;
    }

    public void setWillAge(boolean willAge) {
        this.willAge = willAge;
    }
}
