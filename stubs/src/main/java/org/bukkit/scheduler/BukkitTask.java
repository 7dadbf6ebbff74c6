// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable task, long nextRun, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public JavaPlugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only sets a flag; in Bukkit, cancelling also unschedules the task.
     */
    public void cancel() {
        cancelled = true;
    }
}
