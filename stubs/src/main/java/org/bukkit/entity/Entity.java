// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Set<String> scoreboardTags = new HashSet<>();
    private final PersistentDataContainer persistentData = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Entity vehicle;
    private Component customName;
    private boolean customNameVisible;
    private boolean persistent = true;
    private boolean invulnerable;
    private boolean gravity = true;
    private boolean silent;
    private boolean removed;
    private int fireTicks;
    private Pose pose = Pose.STANDING;

    /** Called by the world that creates the entity. */
    public void init(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity, its passengers with it, into the location's world. */
    public boolean teleport(Location target) {
        // Bukkit refuses, returning false, to teleport a removed entity or one carrying
        // passengers; here the move always happens, riders come along and the result is always
        // true.
        if (!removed && target.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            target.getWorld().addEntity(this);
        }
        location = target.clone();
        for (Entity passenger : passengers) {
            passenger.teleport(target);
        }
        return true;
    }

    /**
     * Hands out the stored vector itself, so changing it changes this entity's velocity; Bukkit
     * returns a fresh copy.
     */
    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /** True when a solid block is right below the entity's feet. */
    public boolean isOnGround() {
        // Worked out from the block 0.01 below the feet at each call, where Bukkit reports the
        // server's own on-ground flag.
        return location.clone().add(0, -0.01, 0).getBlock().getType().isSolid();
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    /** Fires EntityMountEvent; the passenger rides only if no handler cancels it. */
    public boolean addPassenger(Entity passenger) {
        if (Bukkit.getPluginManager().callEvent(new EntityMountEvent(passenger, this)).isCancelled()) {
            return false;
        }
        if (passenger.vehicle != null) {
            passenger.vehicle.passengers.remove(passenger);
        }
        passenger.vehicle = this;
        passengers.add(passenger);
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    public String getCustomName() {
        return customName == null ? null : PlainTextComponentSerializer.plainText().serialize(customName);
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    public Set<String> getScoreboardTags() {
        return scoreboardTags;
    }

    public boolean addScoreboardTag(String tag) {
        return scoreboardTags.add(tag);
    }

    public boolean removeScoreboardTag(String tag) {
        return scoreboardTags.remove(tag);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    public void setRotation(float yaw, float pitch) {
        location.setRotation(yaw, pitch);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    /** Takes the entity out of its world; its passengers get off. */
    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
        for (Entity passenger : passengers) {
            passenger.vehicle = null;
        }
        passengers.clear();
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !isDead();
    }
}
