/*
 * Turns a player's death into a corpse that holds their items and experience, and controls how
 * corpses are looted and protected. On death, the storage, armor and offhand items are copied into
 * a map keyed by inventory index, the player is stripped and vanilla drops are suppressed. The
 * copy then goes either to a zombie-type mob wearing the gear, if a zombie, husk or drowned landed
 * the killing blow and the config allows it, or to CorpseManager.spawnCorpse. Looting is by
 * right-click, through three handlers, or, when that is off, by sneaking near a corpse, which runs
 * a once-per-second countdown task whose per-player state lives in three maps that startCountdown
 * and cancelCountdown keep in step. The remaining handlers stop corpses from being equipped,
 * mounted, targeted, damaged or sent through portals, and settle drops when a corpse dies.
 */
package dev.bribevia.template;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Vindicator;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Zoglin;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseArmorEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class CorpseListener implements Listener {
    private final BribeViaTemplatePlugin plugin;
    private final CorpseManager corpseManager;
    /**
     * Countdown state per player UUID: the repeating task, the seconds still to show, and the
     * corpse whose despawn is paused. startCountdown fills all three, while cancelCountdown and
     * the sneak-release branch of onSneak clear all three. A corpse left in countdownCorpse keeps
     * its despawn paused until resumeDespawn is called for it.
     */
    private final Map<UUID, BukkitTask> countdownTasks = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> countdownSecondsLeft = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> countdownCorpse = new ConcurrentHashMap<>();

    public CorpseListener(BribeViaTemplatePlugin plugin, CorpseManager corpseManager) {
        this.plugin = plugin;
        this.corpseManager = corpseManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getPlayer();
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        // With gore on, the death plays five sounds and a burst of redstone-block particles, and
        // drops 3 or 4 bones and 2 to 4 redstone. Each roll of Math.random() below 0.5 adds one
        // more piece.
        if (plugin.getRuntimeConfig().hasGore()) {
            Location location = player.getLocation();
            player.getWorld().playSound(location, Sound.ENTITY_GENERIC_HURT, SoundCategory.PLAYERS, 0.3f, 0.8f);
            player.getWorld().playSound(location, Sound.ENTITY_GENERIC_DEATH, SoundCategory.PLAYERS, 0.3f, 1f);
            player.getWorld().playSound(location, Sound.ENTITY_GENERIC_BIG_FALL, SoundCategory.PLAYERS, 1f, 0f);
            player.getWorld().playSound(location, Sound.BLOCK_METAL_BREAK, SoundCategory.PLAYERS, 1f, 1.2f);
            player.getWorld().playSound(location, Sound.BLOCK_HONEY_BLOCK_BREAK, SoundCategory.PLAYERS, 0.5f, 1f);
            player.getWorld().spawnParticle(Particle.BLOCK, player.getLocation().add(0, 0.5, 0), 25, 0.5, 0.4, 0.5, 0, Material.REDSTONE_BLOCK.createBlockData());
            corpseManager.dropBone(location, new Vector(0.0, 0.3, 0.1), "bone");
            corpseManager.dropBone(location, new Vector(0.1, 0.2, -0.1), "bone");
            corpseManager.dropBone(location, new Vector(0.1, 0.4, 0.0), "bone");
            if (Math.random() < 0.5) {
                corpseManager.dropBone(location, new Vector(-0.1, 0.4, 0.1), "bone");
            }
            corpseManager.dropBone(location, new Vector(0.0, 0.3, -0.1), "redstone");
            corpseManager.dropBone(location, new Vector(0.1, 0.3, 0.1), "redstone");
            if (Math.random() < 0.5) {
                corpseManager.dropBone(location, new Vector(-0.1, 0.4, 0.0), "redstone");
            }
            if (Math.random() < 0.5) {
                corpseManager.dropBone(location, new Vector(-0.1, 0.4, -0.1), "redstone");
            }
        }
        // Keys follow inventory indices: storage contents at their own index with the hotbar
        // first, armor at 36 to 39 and the offhand at 40. Air and empty slots are skipped. Clones
        // are stored so the clears below cannot touch the copies.
        Map<Integer, ItemStack> slottedItems = new HashMap<>();
        ItemStack[] storage = player.getInventory().getStorageContents();
        // The held slot is kept so a zombie corpse can be given the item from that storage index
        // as its main-hand item.
        int selectedHotbarSlot = player.getInventory().getHeldItemSlot();
        for (int i = 0; i < storage.length; i++) {
            ItemStack item = storage[i];
            if (item != null && !item.getType().isAir()) {
                slottedItems.put(i, item.clone());
            }
        }
        PlayerInventory inv = player.getInventory();
        // Armor is stored in slots 36-39 (boots to helmet), the offhand in slot 40
        int[] armorSlots = {36, 37, 38, 39};
        ItemStack[] armor = {inv.getBoots(), inv.getLeggings(), inv.getChestplate(), inv.getHelmet()};
        for (int i = 0; i < armor.length; i++) {
            ItemStack item = armor[i];
            if (item != null && !item.getType().isAir()) {
                slottedItems.put(armorSlots[i], item.clone());
            }
        }
        ItemStack offhand = inv.getItemInOffHand();
        if (offhand != null && !offhand.getType().isAir()) {
            slottedItems.put(40, offhand.clone());
        }
        // Read before the experience is zeroed below, otherwise the corpse would store 0.
        int totalExperience = player.getTotalExperience();
        // Cloned so the stored position stays where the player died even after the player respawns
        // and moves.
        Location deathLocation = player.getLocation().clone();
        // keepInventory stops the server from dropping the inventory, and the cleared drops and
        // zero XP stop anything else from falling. The clears that follow then empty the player,
        // so the items exist only in the copies handed to the corpse.
        event.getDrops().clear();
        event.setDroppedExp(0);
        event.setKeepInventory(true);
        event.setKeepLevel(true);
        event.setNewLevel(0);
        event.setNewExp(0);
        event.setNewTotalExp(0);
        player.getInventory().clear();
        player.getInventory().setArmorContents(new ItemStack[4]);
        player.getInventory().setItemInOffHand(null);
        player.setTotalExperience(0);
        player.setLevel(0);
        player.setExp(0f);
        // A null type, from non-entity damage, matches none of the three types and so gives a
        // normal corpse.
        EntityType killerType = getKillerEntityType(event);
        boolean zombified = plugin.getRuntimeConfig().canGetZombified() && (killerType == EntityType.ZOMBIE || killerType == EntityType.HUSK || killerType == EntityType.DROWNED);
        if (zombified) {
            spawnZombieCorpse(player, deathLocation, killerType, slottedItems, totalExperience, selectedHotbarSlot);
        } else {
            corpseManager.spawnCorpse(player, deathLocation, slottedItems, totalExperience, selectedHotbarSlot);
        }
        // Whether a teleport button is offered depends on the game mode at death. The button's
        // callback checks the mode again when it is clicked.
        if (plugin.getRuntimeConfig().givesDeathCoords()) {
            GameMode mode = player.getGameMode();
            boolean canTpHere = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
            sendDeathCoordinates(player, deathLocation, canTpHere);
        }
    }

    /**
     * Returns the type of the direct damager from the player's last damage event. If that event
     * was not entity damage, or there was none, the instanceof test fails and the result is null.
     */
    private EntityType getKillerEntityType(PlayerDeathEvent event) {
        EntityDamageEvent damageCause = event.getPlayer().getLastDamageCause();
        if (damageCause instanceof EntityDamageByEntityEvent byEntity) {
            return byEntity.getDamager().getType();
        }
        return null;
    }

    /**
     * The caller only passes ZOMBIE, HUSK or DROWNED, so the default branch maps ZOMBIE. The cast
     * on the spawned mob holds because Husk and Drowned are Zombie subtypes in Bukkit.
     */
    private void spawnZombieCorpse(Player player, Location location, EntityType killerType,
                                   Map<Integer, ItemStack> slottedItems, int totalExperience, int selectedHotbarSlot) {
        final EntityType mobType = switch (killerType) {
            case HUSK -> EntityType.HUSK;
            case DROWNED -> EntityType.DROWNED;
            default -> EntityType.ZOMBIE;
        };
        final Location deathLoc = location.clone();
        location.getWorld().playSound(deathLoc, Sound.ENTITY_ZOMBIE_INFECT, SoundCategory.PLAYERS, 1f, 1f);
        location.getWorld().playSound(deathLoc,
                mobType == EntityType.HUSK ? Sound.ENTITY_HUSK_AMBIENT
                        : mobType == EntityType.DROWNED ? Sound.ENTITY_DROWNED_AMBIENT : Sound.ENTITY_ZOMBIE_AMBIENT,
                SoundCategory.PLAYERS, 0.5f, 0.5f);
        Zombie mob = (Zombie) location.getWorld().spawnEntity(deathLoc, mobType);
        // The mob is made persistent and never removed when far away, so it stays in the world
        // like a corpse. It cannot pick up items and starts with empty equipment and no target.
        mob.setPersistent(true);
        mob.setCanPickupItems(false);
        mob.setRemoveWhenFarAway(false);
        mob.setShouldBurnInDay(true);
        mob.setInvulnerable(false);
        mob.setAdult();
        mob.getEquipment().clear();
        mob.setTarget(null);
        mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "corpse"), PersistentDataType.BYTE, (byte) 1);
        mob.addScoreboardTag("player_corpses.zombie");
        EntityEquipment mobEquipment = mob.getEquipment();
        if (mobEquipment != null) {
            // Gear goes to matching slots: main hand from the selected hotbar index, offhand from
            // 40, chestplate 38, leggings 37 and boots 36. Slot 39, the helmet, is not worn; the
            // player's own head takes its place.
            setIfPresent(slottedItems.get(selectedHotbarSlot), mobEquipment::setItemInMainHand);
            setIfPresent(slottedItems.get(40), mobEquipment::setItemInOffHand);
            setIfPresent(slottedItems.get(38), mobEquipment::setChestplate);
            setIfPresent(slottedItems.get(37), mobEquipment::setLeggings);
            setIfPresent(slottedItems.get(36), mobEquipment::setBoots);
            ItemStack playerHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) playerHead.getItemMeta();
            skullMeta.setPlayerProfile(player.getPlayerProfile());
            playerHead.setItemMeta(skullMeta);
            mobEquipment.setHelmet(playerHead);
            // All drop chances are 0, so the worn copies never fall when the mob dies. The items
            // the mob hands back are the ones serialized under the "items" key.
            mobEquipment.setHelmetDropChance(0f);
            mobEquipment.setChestplateDropChance(0f);
            mobEquipment.setLeggingsDropChance(0f);
            mobEquipment.setBootsDropChance(0f);
            mobEquipment.setItemInMainHandDropChance(0f);
            mobEquipment.setItemInOffHandDropChance(0f);
        }
        if (plugin.getRuntimeConfig().hasPlayerName()) {
            mob.customName(Component.text(player.getName(), NamedTextColor.WHITE));
            mob.setCustomNameVisible(true);
        }
        // Stores the owner UUID, the serialized item map (passed as a copy), XP clamped to at
        // least 0, the creation time in milliseconds, zeroed looted and kept flags, and expires_at
        // 0. If any write throws, for example during serialization, a warning is logged and the
        // mob is removed.
        try {
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING, player.getUniqueId().toString());
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "items"), PersistentDataType.STRING, ItemSerialization.serializeSlotted(new HashMap<>(slottedItems)));
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "xp"), PersistentDataType.INTEGER, Math.max(0, totalExperience));
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "created_at"), PersistentDataType.LONG, System.currentTimeMillis());
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "looted"), PersistentDataType.BYTE, (byte) 0);
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "kept"), PersistentDataType.BYTE, (byte) 0);
            mob.getPersistentDataContainer().set(new NamespacedKey(plugin, "expires_at"), PersistentDataType.LONG, 0L);
        } catch (Exception exception) {
            plugin.getLogger().warning("Failed to persist zombie corpse: " + exception.getMessage());
            mob.remove();
        }
    }

    /**
     * Null and air items are skipped, and each accepted item is cloned, so the equipment slot gets
     * its own copy rather than the stack held in the map.
     */
    private void setIfPresent(ItemStack item, Consumer<ItemStack> setter) {
        if (item != null && !item.getType().isAir()) {
            setter.accept(item.clone());
        }
    }

    /**
     * Stops dispensers from putting armor onto any entity that CorpseManager counts as a corpse.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDispenseArmor(BlockDispenseArmorEvent event) {
        Entity target = event.getTargetEntity();
        if (target == null) {
            return;
        }
        if (corpseManager.isCorpse(target)) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels the vanilla interaction and stops any sneak countdown this player has running, so
     * the corpse is not also looted when a countdown finishes. It then loots and swings the arm as
     * visible feedback.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCorpseInteract(PlayerInteractAtEntityEvent event) {
        if (!plugin.getRuntimeConfig().canBeLootedFromRightClicking()) {
            return;
        }
        if (event.getRightClicked() instanceof Mannequin mannequin && corpseManager.isCorpse(mannequin)) {
            event.setCancelled(true);
            cancelCountdown(event.getPlayer().getUniqueId());
            corpseManager.lootCorpse(event.getPlayer(), mannequin);
            event.getPlayer().swingMainHand();
        }
    }

    /**
     * Lets a right-click on air or on a block still loot a corpse mannequin in view. Only the
     * main-hand event is handled, so one click does not loot twice.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCorpseInteractExpanded(PlayerInteractEvent event) {
        if (!plugin.getRuntimeConfig().canBeLootedFromRightClicking()) {
            return;
        }
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        Location eyeLocation = player.getEyeLocation();
        // The ray, 5 blocks long and 0.8 wide, lets a right-click on air or a block still reach a
        // mannequin corpse the player is looking at. The player's own box is left out, as the ray
        // starts inside it.
        RayTraceResult entityHit = player.getWorld().rayTraceEntities(eyeLocation, eyeLocation.getDirection(), 5.0, 0.8, entity -> !entity.equals(player));
        if (entityHit != null && entityHit.getHitEntity() instanceof Mannequin mannequin) {
            if (!corpseManager.isCorpse(mannequin)) {
                return;
            }
            RayTraceResult blockHit = player.getWorld().rayTraceBlocks(eyeLocation, eyeLocation.getDirection(), 5.0);
            // Compares the two hit distances from the eye. For example, a block hit at 2.0 blocks
            // and a mannequin hit at 3.5 means a block stands in between, so nothing happens.
            if (blockHit != null && blockHit.getHitPosition().distance(eyeLocation.toVector()) < entityHit.getHitPosition().distance(eyeLocation.toVector())) {
                return;
            }
            event.setCancelled(true);
            cancelCountdown(player.getUniqueId());
            corpseManager.lootCorpse(player, mannequin);
            player.swingMainHand();
        }
    }

    /**
     * Covers corpse entities clicked directly through the general entity-interact event. Zombie
     * corpses are excluded, so they cannot be looted by clicking and hand back their contents only
     * when they die.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCorpseInteractFallback(PlayerInteractEntityEvent event) {
        if (!plugin.getRuntimeConfig().canBeLootedFromRightClicking()) {
            return;
        }
        Entity entity = event.getRightClicked();
        if (!corpseManager.isCorpse(entity)) {
            return;
        }
        if (entity instanceof Zombie) {
            return;
        }
        event.setCancelled(true);
        cancelCountdown(event.getPlayer().getUniqueId());
        corpseManager.lootCorpse(event.getPlayer(), entity);
        event.getPlayer().swingMainHand();
    }

    /**
     * Only used when right-click looting is off. Releasing sneak resumes the paused corpse's
     * despawn, clears all countdown state and cancels the task. Pressing sneak continues a
     * still-valid recorded corpse from its stored seconds, defaulting to 5. Otherwise it picks the
     * nearest lootable corpse within 2.0 blocks and either loots it at once or starts a 5-second
     * countdown.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (plugin.getRuntimeConfig().canBeLootedFromRightClicking()) {
            return;
        }
        if (!event.isSneaking()) {
            Entity pausedCorpse = countdownCorpse.get(player.getUniqueId());
            if (pausedCorpse != null) {
                corpseManager.resumeDespawn(pausedCorpse.getUniqueId());
            }
            countdownSecondsLeft.remove(player.getUniqueId());
            countdownCorpse.remove(player.getUniqueId());
            BukkitTask task = countdownTasks.remove(player.getUniqueId());
            if (task != null) {
                task.cancel();
            }
            return;
        }
        Entity pausedCorpse = countdownCorpse.get(player.getUniqueId());
        if (pausedCorpse != null && pausedCorpse.isValid()) {
            int seconds = countdownSecondsLeft.getOrDefault(player.getUniqueId(), 5);
            startCountdown(player, pausedCorpse, seconds);
            return;
        }
        Entity corpse = corpseManager.findNearestLootableCorpse(player.getLocation(), 2.0);
        if (corpse == null) {
            return;
        }
        if (plugin.getRuntimeConfig().instantLooting()) {
            corpseManager.lootCorpse(player, corpse);
            return;
        }
        startCountdown(player, corpse, 5);
    }

    /**
     * Every Warden that spawns is passed to joinCorpseTeam.
     */
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof Warden) {
            corpseManager.joinCorpseTeam(event.getEntity());
        }
    }

    /**
     * A corpse mannequin cannot be mounted on a vehicle such as a boat or minecart; other mounts
     * are left alone.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMannequinMount(EntityMountEvent event) {
        if (event.getEntity() instanceof Mannequin mannequin) {
            if (!corpseManager.isCorpse(mannequin)) {
                return;
            }
            if (event.getMount() instanceof Vehicle) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Withers, zoglins and wardens never target a corpse mannequin. A vindicator is stopped only
     * when its custom name is exactly "Johnny", the name that makes vindicators attack other mobs.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMannequinTarget(EntityTargetLivingEntityEvent event) {
        if (event.getTarget() instanceof Mannequin mannequin) {
            if (!corpseManager.isCorpse(mannequin)) {
                return;
            }
            Entity attacker = event.getEntity();
            if (attacker instanceof Wither || attacker instanceof Zoglin || attacker instanceof Warden) {
                event.setCancelled(true);
            } else if (attacker instanceof Vindicator vindicator) {
                if ("Johnny".equals(vindicator.getCustomName())) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Marker armor stands that are corpses take no damage at all. Zombie corpses keep normal
     * damage so they can be killed, and every other corpse is handled by
     * CorpseManager.handleCorpseDamage.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCorpseDamage(EntityDamageEvent event) {
        if (!corpseManager.isCorpse(event.getEntity())) {
            return;
        }
        if (event.getEntity() instanceof ArmorStand stand && stand.isMarker()) {
            event.setCancelled(true);
            return;
        }
        if (event.getEntity() instanceof Zombie) {
            return;
        }
        corpseManager.handleCorpseDamage(event);
    }

    /**
     * MONITOR priority means this runs after every other handler has had a chance to cancel the
     * event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCorpseDeath(EntityDeathEvent event) {
        Entity entity = event.getEntity();
        // A zombified corpse hands back its stored items and XP where it died; its worn copies
        // have zero drop chances.
        if (entity instanceof Zombie && corpseManager.isCorpse(entity)) {
            corpseManager.dropZombieCorpseContent(entity, entity.getLocation());
            return;
        }
        // Only the type is checked here, so every dying mannequin, corpse or not, is passed to
        // dropContentIfKilled and loses its vanilla drops and XP.
        if (!(event.getEntity() instanceof Mannequin)) {
            return;
        }
        corpseManager.dropContentIfKilled(entity);
        event.getDrops().clear();
        event.setDroppedExp(0);
    }

    /**
     * CorpseManager.isImmovableCorpse decides which corpses are kept from changing worlds through
     * a portal.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCorpsePortal(EntityPortalEvent event) {
        if (corpseManager.isImmovableCorpse(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    /**
     * Any earlier countdown is cancelled first, which resumes that corpse's despawn, and then this
     * corpse's despawn is paused. The timer runs every 20 ticks with no delay, so starting at 5
     * the first tick shows 5 at once, the next ticks show 4, 3, 2 and 1, and the tick that reads 0
     * loots. That is about five seconds of sneaking.
     */
    private void startCountdown(Player player, Entity corpse, int seconds) {
        cancelCountdown(player.getUniqueId());
        countdownSecondsLeft.put(player.getUniqueId(), seconds);
        countdownCorpse.put(player.getUniqueId(), corpse);
        corpseManager.pauseDespawn(corpse.getUniqueId());
        BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // The countdown is dropped if the player goes offline, the corpse dies or becomes
            // invalid, or the player moves more than 2 blocks away. The 2-block limit is checked
            // as a squared distance of 4.
            if (!player.isOnline() || corpse.isDead() || !corpse.isValid()) {
                cancelCountdown(player.getUniqueId());
                return;
            }
            // A tick where the player is not sneaking does nothing and does not count down.
            if (!player.isSneaking()) {
                return;
            }
            if (player.getLocation().distanceSquared(corpse.getLocation()) > Math.pow(2.0, 2)) {
                cancelCountdown(player.getUniqueId());
                return;
            }
            int secondsLeft = countdownSecondsLeft.getOrDefault(player.getUniqueId(), 0);
            if (secondsLeft > 0) {
                if (plugin.getRuntimeConfig().hasGore()) {
                    if (plugin.getRuntimeConfig().hasParticles()) {
                        player.getWorld().spawnParticle(Particle.BLOCK, corpse.getLocation().add(0, 0.5, 0), 15, 0.3, 0.2, 0.3, 0, Material.REDSTONE_BLOCK.createBlockData());
                    }
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_HURT, SoundCategory.PLAYERS, 0.2f, 0.8f);
                    if (Math.random() < 0.5) {
                        corpseManager.spawnCountdownGoreItem(corpse.getLocation(), Math.random() < 0.5);
                    }
                } else {
                    // Without gore, the bass note rises with each second: pitch 0.0 at 5, then
                    // 0.5, 1.0 and 1.5, and 2.0 at 1 or any other value.
                    float pitch = switch (secondsLeft) {
                        case 5 -> 0.0f;
                        case 4 -> 0.5f;
                        case 3 -> 1.0f;
                        case 2 -> 1.5f;
                        default -> 2.0f;
                    };
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, SoundCategory.PLAYERS, 1f, pitch);
                    if (plugin.getRuntimeConfig().hasParticles()) {
                        player.getWorld().spawnParticle(Particle.CRIT, corpse.getLocation().add(0, 0.5, 0), 3, 0.3, 0.2, 0.3, 0);
                    }
                }
                player.sendActionBar(Component.text("Getting Items in: ", NamedTextColor.AQUA).append(Component.text(Integer.toString(secondsLeft), colorForCountdown(secondsLeft))));
                countdownSecondsLeft.put(player.getUniqueId(), secondsLeft - 1);
                return;
            }
            if (!plugin.getRuntimeConfig().hasGore()) {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, SoundCategory.PLAYERS, 1f, 1f);
            }
            // The corpse is looted before the state is cleared. cancelCountdown then resumes the
            // corpse's despawn and cancels this very task.
            corpseManager.lootCorpse(player, corpse);
            cancelCountdown(player.getUniqueId());
        }, 0L, 20L);
        countdownTasks.put(player.getUniqueId(), task);
    }

    /**
     * The corpse is read from countdownCorpse before that entry is removed, because resumeDespawn
     * needs its UUID. With no countdown for the player, every lookup finds nothing and no state
     * changes.
     */
    private void cancelCountdown(UUID playerId) {
        Entity corpse = countdownCorpse.get(playerId);
        if (corpse != null) {
            corpseManager.resumeDespawn(corpse.getUniqueId());
        }
        BukkitTask task = countdownTasks.remove(playerId);
        if (task != null) {
            task.cancel();
        }
        countdownSecondsLeft.remove(playerId);
        countdownCorpse.remove(playerId);
    }

    /**
     * Runs from dark red at 5 through red, gold and yellow to green, which covers 1 and any other
     * value.
     */
    private NamedTextColor colorForCountdown(int seconds) {
        return switch (seconds) {
            case 5 -> NamedTextColor.DARK_RED;
            case 4 -> NamedTextColor.RED;
            case 3 -> NamedTextColor.GOLD;
            case 2 -> NamedTextColor.YELLOW;
            default -> NamedTextColor.GREEN;
        };
    }

    /**
     * The world is named by its environment, and a null world or any other environment shows
     * "<unknown>".
     */
    private void sendDeathCoordinates(Player player, Location location, boolean tpButton) {
        PluginConfig config = plugin.getRuntimeConfig();
        World world = location.getWorld();
        String worldName = world == null ? "<unknown>" : switch (world.getEnvironment()) {
            case NORMAL -> "overworld";
            case NETHER -> "the nether";
            case THE_END -> "the end";
            default -> "<unknown>";
        };
        int deathY = location.getBlockY();
        // With void saving on, the shown Y is raised to the world floor used here: -64 in the
        // overworld and 0 elsewhere. For example, a death at Y -80 in the overworld shows -64.
        if (config.savesItemsFromVoid() && world != null) {
            int minY = world.getEnvironment() == World.Environment.NORMAL ? -64 : 0;
            if (deathY < minY) {
                deathY = minY;
            }
        }
        Component line = Component.text("Died at: ", NamedTextColor.GOLD)
                .append(Component.text(location.getBlockX() + " " + deathY + " " + location.getBlockZ(), NamedTextColor.GOLD))
                .append(Component.text(" in " + worldName, NamedTextColor.GOLD));
        // The teleport target is clamped to the same floor whatever the void setting, so the
        // button never sends a player below it.
        if (tpButton && world != null) {
            Location deathLocation = location.clone();
            int minY = world.getEnvironment() == World.Environment.NORMAL ? -64 : 0;
            if (deathLocation.getY() < minY) {
                deathLocation.setY(minY);
            }
            line = line.append(Component.text(" [TP]", NamedTextColor.AQUA, TextDecoration.BOLD)
                    .clickEvent(ClickEvent.callback(audience -> {
                        if (audience instanceof Player clicker) {
                            GameMode mode = clicker.getGameMode();
                            if (mode != GameMode.CREATIVE && mode != GameMode.SPECTATOR) {
                                clicker.sendMessage(Component.text("You must be in creative or spectator mode to teleport.", NamedTextColor.RED));
                                return;
                            }
                            clicker.teleportAsync(deathLocation);
                            clicker.playSound(clicker, Sound.ITEM_CHORUS_FRUIT_TELEPORT, SoundCategory.PLAYERS, 0.5f, 1.0f);
                        }
                    }, options -> options.uses(ClickCallback.UNLIMITED_USES))));
        }
        player.sendMessage(line);
    }

}
