// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;

/** Item model, name, hidden tooltip and damage resistance. The name is not written by BukkitObject streams. */
public class ItemMeta implements Serializable, Cloneable {
    private NamespacedKey itemModel;
    private transient Component displayName;
    private boolean hideTooltip;
    private NamespacedKey damageResistant;

    public NamespacedKey getItemModel() {
        return itemModel;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public boolean isHideTooltip() {
        return hideTooltip;
    }

    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    public NamespacedKey getDamageResistant() {
        return damageResistant;
    }

    public void setDamageResistant(NamespacedKey damageTypeTag) {
        this.damageResistant = damageTypeTag;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(itemModel, ((ItemMeta) other).itemModel)
                && Objects.equals(displayName, ((ItemMeta) other).displayName) && hideTooltip == ((ItemMeta) other).hideTooltip
                && Objects.equals(damageResistant, ((ItemMeta) other).damageResistant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemModel, hideTooltip, damageResistant);
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
