// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 41 slots: 0-35 storage (0-8 the hotbar), 36-39 boots, leggings, chestplate, helmet, 40 the off hand.
 * Getters hand out the stored stacks themselves, setters store copies.
 */
public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[41];
    private int heldItemSlot;

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(contents, 36);
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int heldItemSlot) {
        // Any number is taken here, whereas Bukkit refuses a slot outside 0-8 with an
        // IllegalArgumentException.
        this.heldItemSlot = heldItemSlot;
    }

    /**
     * An empty hand gives null here, whereas Paper gives an air stack.
     */
    public ItemStack getItemInMainHand() {
        return getItem(heldItemSlot);
    }

    public ItemStack getBoots() {
        return contents[36];
    }

    public ItemStack getLeggings() {
        return contents[37];
    }

    public ItemStack getChestplate() {
        return contents[38];
    }

    public ItemStack getHelmet() {
        return contents[39];
    }

    public ItemStack getItemInOffHand() {
        return contents[40];
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    /** Boots, leggings, chestplate, helmet. */
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, armor[i]);
        }
    }

    public void clear() {
        Arrays.fill(contents, null);
    }

    /** Tops up similar stacks in slots 0-35, then fills free ones; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int slot = 0; slot < 36 && rest.getAmount() > 0; slot++) {
                ItemStack current = contents[slot];
                if (current != null && current.isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), current.getMaxStackSize() - current.getAmount());
                    if (moved > 0) {
                        current.setAmount(current.getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            for (int slot = 0; slot < 36 && rest.getAmount() > 0; slot++) {
                if (contents[slot] == null) {
                    contents[slot] = rest.clone();
                    contents[slot].setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                    rest.setAmount(rest.getAmount() - contents[slot].getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
