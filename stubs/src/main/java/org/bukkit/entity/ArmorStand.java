// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }
}
