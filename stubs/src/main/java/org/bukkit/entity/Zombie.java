// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

/** Zombies, husks and drowned: the entity type tells them apart. */
public class Zombie extends LivingEntity {
    private boolean shouldBurnInDay;
    /**
     * Starts false, so every zombie reads as a baby until setAdult; Bukkit spawns mostly adults.
     */
    private boolean adult;
    private LivingEntity target;

    public boolean shouldBurnInDay() {
        return shouldBurnInDay;
    }

    public void setShouldBurnInDay(boolean shouldBurnInDay) {
        this.shouldBurnInDay = shouldBurnInDay;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult() {
        adult = true;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
