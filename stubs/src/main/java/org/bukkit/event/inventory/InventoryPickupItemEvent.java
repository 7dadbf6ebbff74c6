// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A hopper taking an item entity. */
public class InventoryPickupItemEvent extends Event implements Cancellable {
    private final Item item;

    public InventoryPickupItemEvent(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
