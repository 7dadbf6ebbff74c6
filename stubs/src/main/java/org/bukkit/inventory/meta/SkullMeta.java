// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    public OfflinePlayer getOwningPlayer() {
        return profile == null ? null : Bukkit.getOfflinePlayer(profile.getId());
    }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        // A null owner throws a NullPointerException here, whereas Bukkit takes null as clearing
        // the owner.
        this.profile = new PlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(profile, ((SkullMeta) other).profile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), profile);
    }
}
