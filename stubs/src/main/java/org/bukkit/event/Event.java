// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.event;

/** Base of all events; the cancelled flag counts only for events that are Cancellable. */
public abstract class Event {
    private boolean cancelled;

    /**
     * Bukkit's Event has no such method; here every event answers it, non-cancellable ones always
     * with false.
     */
    public boolean isCancelled() {
        return this instanceof Cancellable && cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
