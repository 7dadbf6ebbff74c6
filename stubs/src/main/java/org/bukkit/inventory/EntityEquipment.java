// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

/** What a mob wears and holds, each slot with the chance that it drops on death (0.085 unless set). */
public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    /**
     * Each getter returns the stored stack itself, or null for an empty slot, so changing it
     * changes what the mob wears; Paper hands out a copy and gives an air stack for an empty slot.
     */
    public ItemStack getItem(EquipmentSlot slot) {
        return items.get(slot);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        items.put(slot, item == null ? null : item.clone());
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085f);
    }

    public void clear() {
        items.clear();
    }

    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(EquipmentSlot.HAND, item);
    }

    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(EquipmentSlot.OFF_HAND, item);
    }

    public ItemStack getHelmet() {
        return getItem(EquipmentSlot.HEAD);
    }

    public void setHelmet(ItemStack item) {
        setItem(EquipmentSlot.HEAD, item);
    }

    public ItemStack getChestplate() {
        return getItem(EquipmentSlot.CHEST);
    }

    public void setChestplate(ItemStack item) {
        setItem(EquipmentSlot.CHEST, item);
    }

    public ItemStack getLeggings() {
        return getItem(EquipmentSlot.LEGS);
    }

    public void setLeggings(ItemStack item) {
        setItem(EquipmentSlot.LEGS, item);
    }

    public ItemStack getBoots() {
        return getItem(EquipmentSlot.FEET);
    }

    public void setBoots(ItemStack item) {
        setItem(EquipmentSlot.FEET, item);
    }

    public void setItemInMainHandDropChance(float chance) {
        dropChances.put(EquipmentSlot.HAND, chance);
    }

    public void setItemInOffHandDropChance(float chance) {
        dropChances.put(EquipmentSlot.OFF_HAND, chance);
    }

    public void setHelmetDropChance(float chance) {
        dropChances.put(EquipmentSlot.HEAD, chance);
    }

    public void setChestplateDropChance(float chance) {
        dropChances.put(EquipmentSlot.CHEST, chance);
    }

    public void setLeggingsDropChance(float chance) {
        dropChances.put(EquipmentSlot.LEGS, chance);
    }

    public void setBootsDropChance(float chance) {
        dropChances.put(EquipmentSlot.FEET, chance);
    }
}
