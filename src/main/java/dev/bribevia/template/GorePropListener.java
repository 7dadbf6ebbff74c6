/*
 * Cancels hopper pickups of items the corpse manager recognizes as gore props, so those items stay
 * on the ground. Every other pickup passes through untouched.
 */
package dev.bribevia.template;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryPickupItemEvent;

/**
 * Keeps hoppers from collecting gore props, which must stay on the ground until their timed
 * removal.
 */
public final class GorePropListener implements Listener {
    private final CorpseManager corpseManager;

    public GorePropListener(CorpseManager corpseManager) {
        this.corpseManager = corpseManager;
    }

    /**
     * Pickups that are already cancelled skip this handler, which only ever cancels and never
     * clears cancellation.
     */
    @EventHandler(ignoreCancelled = true)
    public void onHopperPickup(InventoryPickupItemEvent event) {
        if (this.corpseManager.isGorePropItem(event.getItem().getItemStack())) {
            event.setCancelled(true);
        }
    }
}
