// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * The material is read with material() here, not getMaterial() as in Bukkit.
 */
public record BlockData(Material material) {
}
