// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A world: entities, blocks (AIR unless set), loaded chunks, and the sounds and particles played in it. */
public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    public record PlayedSound(Location location, Sound sound, float volume, float pitch) {
    }

    public record SpawnedParticle(Particle particle, Location location, int count, Object data) {
    }

    private final String name;
    private final Environment environment;
    private final int minHeight;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SpawnedParticle> particles = new ArrayList<>();

    public World(String name, Environment environment, int minHeight) {
        this.name = name;
        this.environment = environment;
        this.minHeight = minHeight;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public Location getSpawnLocation() {
        // Fixed at (0.5, min height + 65, 0.5) for every world, where Bukkit returns the spawn
        // point stored with the world.
        return new Location(this, 0.5, minHeight + 65, 0.5);
    }

    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** Entities in loaded chunks only. */
    public List<Entity> getEntities() {
        List<Entity> loaded = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (isChunkLoaded(at.getBlockX() >> 4, at.getBlockZ() >> 4)) {
                loaded.add(entity);
            }
        }
        return loaded;
    }

    public List<Entity> entitiesIn(int chunkX, int chunkZ) {
        return getEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == chunkX
                && e.getLocation().getBlockZ() >> 4 == chunkZ).toList();
    }

    public List<Entity> getNearbyEntities(Location center, double dx, double dy, double dz) {
        // Each entity's location is tested against the box, while Bukkit tests whether the
        // entity's bounding box overlaps it.
        return getEntities().stream().filter(e -> Math.abs(e.getLocation().getX() - center.getX()) <= dx
                && Math.abs(e.getLocation().getY() - center.getY()) <= dy
                && Math.abs(e.getLocation().getZ() - center.getZ()) <= dz).toList();
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return new Chunk(this, chunkX, chunkZ);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        // Every chunk counts as loaded until unloadChunk names it, while in Bukkit only chunks
        // that something has loaded are.
        return !unloadedChunks.contains(List.of(chunkX, chunkZ));
    }

    public boolean unloadChunk(int chunkX, int chunkZ) {
        // No ChunkUnloadEvent fires here, unlike Bukkit.
        return unloadedChunks.add(List.of(chunkX, chunkZ));
    }

    /** Loads an unloaded chunk and fires ChunkLoadEvent for it. */
    public boolean loadChunk(int chunkX, int chunkZ) {
        if (!unloadedChunks.remove(List.of(chunkX, chunkZ))) {
            return false;
        }
        Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(chunkX, chunkZ), false));
        return true;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type, null);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, null);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        return type.cast(spawn(location, EntityType.of(type), function));
    }

    /** Creates the entity, runs the consumer, fires CreatureSpawnEvent for mobs, then adds it. */
    @SuppressWarnings("unchecked")
    private <T extends Entity> Entity spawn(Location location, EntityType type, Consumer<? super T> function) {
        Entity entity = type.create(location.clone(), this);
        if (function != null) {
            function.accept((T) entity);
        }
        if (entity instanceof LivingEntity living && !(entity instanceof Player)
                && Bukkit.getPluginManager().callEvent(new CreatureSpawnEvent(living)).isCancelled()) {
            return entity;
        }
        entities.add(entity);
        return entity;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, drop -> drop.setItemStack(item));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // There is no random offset, unlike Bukkit's dropItemNaturally, so the item lands exactly
        // at the location.
        return dropItem(location, item);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // The category is dropped here, while Bukkit uses it to pick which of the listener's
        // volume settings applies.
        sounds.add(new PlayedSound(location.clone(), sound, volume, pitch));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        // Offsets and extra are not recorded, while Bukkit uses them for spread and speed.
        particles.add(new SpawnedParticle(particle, location.clone(), count, data));
    }

    /**
     * The nearest entity that passes the filter and whose box, grown by raySize on each side, the
     * ray meets within maxDistance. A ray starting inside a box (the looking entity's own) hits it
     * where it leaves it.
     */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<? super Entity> filter) {
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double length = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY() + direction.getZ() * direction.getZ());
        double[] dir = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        RayTraceResult best = null;
        double bestDistance = maxDistance;
        for (Entity entity : getEntities()) {
            // A null filter throws NullPointerException here, while Bukkit takes null as letting
            // every entity through.
            if (!filter.test(entity)) {
                continue;
            }
            Location at = entity.getLocation();
            double half = entity.getType().width / 2 + raySize;
            double[] min = {at.getX() - half, at.getY() - raySize, at.getZ() - half};
            double[] max = {at.getX() + half, at.getY() + entity.getType().height + raySize, at.getZ() + half};
            double enter = Double.NEGATIVE_INFINITY;
            double exit = Double.POSITIVE_INFINITY;
            for (int axis = 0; axis < 3; axis++) {
                if (dir[axis] == 0) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) {
                        exit = -1;
                    }
                    continue;
                }
                double t1 = (min[axis] - origin[axis]) / dir[axis];
                double t2 = (max[axis] - origin[axis]) / dir[axis];
                enter = Math.max(enter, Math.min(t1, t2));
                exit = Math.min(exit, Math.max(t1, t2));
            }
            double hit = enter >= 0 ? enter : exit;
            if (hit >= 0 && enter <= exit && hit <= bestDistance) {
                bestDistance = hit;
                best = new RayTraceResult(new Vector(origin[0] + dir[0] * hit, origin[1] + dir[1] * hit, origin[2] + dir[2] * hit), entity, null);
            }
        }
        return best;
    }

    /** The first solid block along the ray, stepped in 1/100 of a block; fluids are passed through. */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        double length = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY() + direction.getZ() * direction.getZ());
        // Hits a whole solid block at the first 0.01 step inside it, while Bukkit traces block
        // collision shapes to the exact entry point.
        for (double t = 0; t <= maxDistance; t += 0.01) {
            double x = start.getX() + direction.getX() / length * t;
            double y = start.getY() + direction.getY() / length * t;
            double z = start.getZ() + direction.getZ() / length * t;
            Block block = getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            if (block.getType().isSolid()) {
                return new RayTraceResult(new Vector(x, y, z), null, block);
            }
        }
        return null;
    }
}
