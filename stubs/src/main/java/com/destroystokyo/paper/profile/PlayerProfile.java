// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package com.destroystokyo.paper.profile;

import java.io.Serializable;
import java.util.UUID;

public record PlayerProfile(UUID id, String name) implements Serializable {
    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
