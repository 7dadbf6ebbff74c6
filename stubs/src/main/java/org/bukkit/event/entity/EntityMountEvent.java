// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityMountEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Entity mount;

    public EntityMountEvent(Entity entity, Entity mount) {
        this.entity = entity;
        this.mount = mount;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getMount() {
        return mount;
    }
}
