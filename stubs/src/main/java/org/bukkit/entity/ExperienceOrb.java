// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

public class ExperienceOrb extends Entity {
    private int experience;

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}
