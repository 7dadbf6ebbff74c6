// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
