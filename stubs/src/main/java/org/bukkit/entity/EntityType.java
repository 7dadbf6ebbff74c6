// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/** Each type names the class that the stand-in creates for it and its box size. */
public enum EntityType {
    MANNEQUIN(Mannequin.class, 0.6, 1.8), ZOMBIE(Zombie.class, 0.6, 1.95), HUSK(Zombie.class, 0.6, 1.95),
    DROWNED(Zombie.class, 0.6, 1.95), WARDEN(Warden.class, 0.9, 2.9), WITHER(Wither.class, 0.9, 3.5),
    ZOGLIN(Zoglin.class, 1.4, 1.4), VINDICATOR(Vindicator.class, 0.6, 1.95), ARMOR_STAND(ArmorStand.class, 0.5, 1.975),
    MINECART(Minecart.class, 0.98, 0.7), ITEM(Item.class, 0.25, 0.25), EXPERIENCE_ORB(ExperienceOrb.class, 0.5, 0.5),
    TEXT_DISPLAY(TextDisplay.class, 0, 0), PLAYER(Player.class, 0.6, 1.8);

    final Class<? extends Entity> type;
    public final double width;
    public final double height;

    EntityType(Class<? extends Entity> type, double width, double height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the first match, so Zombie.class gives ZOMBIE; husks and drowned, which Bukkit gives
     * their own classes, share Zombie here.
     */
    public static EntityType of(Class<? extends Entity> type) {
        for (EntityType entityType : values()) {
            if (entityType.type == type) {
                return entityType;
            }
        }
        throw new IllegalArgumentException("Cannot spawn " + type);
    }

    public Entity create(Location location, World world) {
        try {
            Entity entity = type.getDeclaredConstructor().newInstance();
            location.setWorld(world);
            entity.init(this, location);
            return entity;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
