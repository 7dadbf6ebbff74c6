// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package io.papermc.paper.datacomponent.item;

import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

public record ResolvableProfile(UUID uuid, String name) {
    public static ResolvableProfile resolvableProfile(PlayerProfile profile) {
        return new ResolvableProfile(profile.getId(), profile.getName());
    }
}
