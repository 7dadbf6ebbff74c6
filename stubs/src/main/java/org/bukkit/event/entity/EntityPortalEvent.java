// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityPortalEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Location to;

    public EntityPortalEvent(Entity entity, Location to) {
        this.entity = entity;
        this.to = to;
    }

    public Entity getEntity() {
        return entity;
    }

    public Location getTo() {
        return to;
    }
}
