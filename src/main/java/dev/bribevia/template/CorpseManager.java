/*
 * Keeps dead players' items in persistent corpse entities (mannequins) and hands them back, drops
 * them or destroys them. spawnCorpse writes owner, serialized slotted items, XP, creation time,
 * remaining milliseconds and looted/kept flags into the entity's persistent data container.
 * lootCorpse, updateCorpse, the burn and drop methods and the lookup methods all read that data
 * back instead of keeping a list. startDespawnTask must run for the once-per-tick processDespawn
 * pass: it counts down timers, refreshes the timer text passengers and then runs the floating,
 * void, burning and immovable teleport-back passes. Only the immovable origin map, the
 * paused-despawn set and two tick counters live in memory. Older marker ArmorStands riding a
 * Zombie are still accepted when looting and dropping content.
 */
package dev.bribevia.template;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Team;
import org.bukkit.tag.DamageTypeTags;
import org.bukkit.util.Vector;

/**
 * Each lookup scans the loaded worlds' entities and reads their data containers, so anything that
 * must outlive a restart is written to the entity and not kept in fields here.
 */
public final class CorpseManager {
    private final BribeViaTemplatePlugin plugin;

    /**
     * Marker byte set to 1 on corpses and also on their timer TextDisplays, so isCorpse alone
     * matches displays too; scans that want bodies only also check isTimerText.
     */
    private final NamespacedKey keyCorpse;
    private final NamespacedKey keyOwner;
    /**
     * Holds the string made by ItemSerialization.serializeSlotted; it is set to an empty string
     * once the corpse is looted or its contents are dropped.
     */
    private final NamespacedKey keyItems;
    private final NamespacedKey keyXp;
    private final NamespacedKey keyCreatedAt;
    /**
     * Holds remaining milliseconds, not an absolute time; processDespawn subtracts 50 each tick,
     * and 0 or an absent value means no countdown runs.
     */
    private final NamespacedKey keyExpiresAt;
    /**
     * keyLooted and keyKept are bytes read as true only when equal to 1; spawnCorpse writes 0 for
     * both.
     */
    private final NamespacedKey keyLooted;
    private final NamespacedKey keyKept;
    /**
     * Name captured at spawn so updateCorpse can show it without a player lookup; corpses without
     * it fall back to the offline player's name.
     */
    private final NamespacedKey keyOwnerName;


    /**
     * Handle of the repeating processDespawn task; null while it is stopped.
     */
    private BukkitTask despawnTask;
    /**
     * Cycles 0..19 in processDespawn; particle effects fire only on the tick where it is 0, i.e.
     * once every 20 ticks.
     */
    private int particleTick;

    /**
     * Maps immovable corpse UUID -> original spawn location. Every 10 seconds the corpse is
     * teleported back to this location (applyImmovableTpBack) so it cannot drift away. Filled
     * when a corpse spawns or is updated while the immovable option is on.
     */
    private final Map<UUID, Location> immovableOriginals = new ConcurrentHashMap<>();
    /**
     * Counts ticks up to 200 in processDespawn, then resets and triggers applyImmovableTpBack.
     */
    private int immovableTick;

    /**
     * Corpse UUIDs whose despawn timer is paused; skipped by the despawn task.
     */
    private final Set<UUID> despawnPaused = ConcurrentHashMap.newKeySet();

    /**
     * The keys are namespaced by this plugin, so corpses written with them are only recognized
     * while the same plugin namespace and key names are used.
     */
    public CorpseManager(BribeViaTemplatePlugin plugin) {
        this.plugin = plugin;
        this.keyCorpse = new NamespacedKey(plugin, "corpse");
        this.keyOwner = new NamespacedKey(plugin, "owner");
        this.keyItems = new NamespacedKey(plugin, "items");
        this.keyXp = new NamespacedKey(plugin, "xp");
        this.keyCreatedAt = new NamespacedKey(plugin, "created_at");
        this.keyExpiresAt = new NamespacedKey(plugin, "expires_at");
        this.keyLooted = new NamespacedKey(plugin, "looted");
        this.keyKept = new NamespacedKey(plugin, "kept");
        this.keyOwnerName = new NamespacedKey(plugin, "owner_name");
    }

    /**
     * Spawns in a fixed order: entity flags, skin and name, latest-tag handover, data container,
     * then equipment, timer text and effects. If item serialization fails the corpse is removed
     * and the items dropped loose, and none of the later steps run.
     */
    public void spawnCorpse(Player player, Location location, Map<Integer, ItemStack> slottedItems, int totalExperience, int selectedHotbarSlot) {
        PluginConfig config = plugin.getRuntimeConfig();
        World world = location.getWorld();
        // Example: with a minimum height of -64 and a death at y -80, the corpse is placed at y
        // -62 with the same X and Z.
        if (config.savesItemsFromVoid() && location.getY() < world.getMinHeight()) {
            // Place the corpse just above the world's minimum height instead of in the void
            location = new Location(world, location.getX(), world.getMinHeight() + 2.0, location.getZ());
        }
        Entity corpse = world.spawnEntity(location, EntityType.MANNEQUIN);
        corpse.setPersistent(true);
        // Invulnerable unless the hit option is on; updateCorpse later also makes kept corpses
        // hittable.
        corpse.setInvulnerable(!config.canGetHit());
        if (corpse instanceof Mannequin mannequin) {
            mannequin.setImmovable(config.isImmovable());
        }
        // Gravity is turned off for immovable corpses so they stay at the spawn point, which is
        // recorded for the 10-second teleport-back.
        corpse.setGravity(!config.isImmovable());
        if (config.isImmovable()) {
            // Cloned so later changes to the caller's location object do not move the stored
            // origin.
            immovableOriginals.put(corpse.getUniqueId(), location.clone());
        }
        corpse.setSilent(true);
        corpse.addScoreboardTag("player_corpses.corpse");
        if (corpse instanceof LivingEntity livingEntity) {
            livingEntity.setCanPickupItems(false);
        }
        if (corpse instanceof Mannequin mannequin) {
            // The player's profile gives the mannequin the dead player's skin.
            ResolvableProfile profile = ResolvableProfile.resolvableProfile(player.getPlayerProfile());
            mannequin.setProfile(profile);
            // The hint text depends on the loot mode: right click or sneak. A null description is
            // used when descriptions are off.
            mannequin.setDescription(config.hasDescription() ? Component.text(config.canBeLootedFromRightClicking() ? "Right click here to get your items back" : "Sneak here to get your items back", NamedTextColor.AQUA) : null);
        }
        // With names turned off the name is set to an empty component and not cleared, while the
        // name stays marked visible.
        corpse.customName(config.hasPlayerName() ? Component.text(player.getName(), NamedTextColor.WHITE) : Component.empty());
        corpse.setCustomNameVisible(true);
        applySleepingPose(corpse, location);

        // Join the shared corpse team
        joinCorpseTeam(corpse);

        // Mark any existing latest corpse for this player as no longer latest
        for (World loadedWorld : plugin.getServer().getWorlds()) {
            // Touches every entity in every loaded world, so the cost grows with the total entity
            // count on each death.
            for (Entity existing : loadedWorld.getEntities()) {
                // This runs before the new corpse gets its key, so the new corpse is never matched
                // here. Corpses in every loaded world lose their latest tag.
                if (!isCorpse(existing)) continue;
                // Timer displays have no owner key, so getOwnerId returns null for them and they
                // never match the player.
                PersistentDataContainer epdc = existing.getPersistentDataContainer();
                UUID existingOwner = getOwnerId(epdc);
                if (player.getUniqueId().equals(existingOwner)) {
                    existing.removeScoreboardTag("player_corpses.latest");
                }
            }
        }
        // Tag this as the latest corpse for this player
        corpse.addScoreboardTag("player_corpses.latest");

        // The corpse key is written only after the latest-tag loop, which is why the new corpse is
        // skipped there.
        PersistentDataContainer pdc = corpse.getPersistentDataContainer();
        pdc.set(keyCorpse, PersistentDataType.BYTE, (byte) 1);
        pdc.set(keyOwner, PersistentDataType.STRING, player.getUniqueId().toString());
        pdc.set(keyOwnerName, PersistentDataType.STRING, player.getName());
        // Negative experience totals are stored as 0, so lootCorpse and the drop methods give no
        // XP for them.
        pdc.set(keyXp, PersistentDataType.INTEGER, Math.max(0, totalExperience));
        pdc.set(keyCreatedAt, PersistentDataType.LONG, System.currentTimeMillis());
        pdc.set(keyLooted, PersistentDataType.BYTE, (byte) 0);
        pdc.set(keyKept, PersistentDataType.BYTE, (byte) 0);
        int despawnMinutes = config.despawnTimerMinutes();
        // Example: a 5 minute timer stores 300000 ms; a timer of 0 or less stores 0, which
        // processDespawn treats as no countdown.
        long remainingMillis = despawnMinutes > 0 ? (long) despawnMinutes * 60_000 : 0;
        pdc.set(keyExpiresAt, PersistentDataType.LONG, remainingMillis);
        try {
            // The map is keyed by player inventory slot (0-35 main, 36-39 armor, 40 off hand), and
            // lootCorpse and applyVisibleEquipment rely on that layout.
            pdc.set(keyItems, PersistentDataType.STRING, ItemSerialization.serializeSlotted(slottedItems));
        } catch (IOException exception) {
            plugin.getLogger().warning("Failed to serialize corpse items for " + player.getName() + ": " + exception.getMessage());
            // The corpse is removed before the loose drops, so the items end up only on the ground
            // and not also in an unreadable corpse.
            corpse.remove();
            for (ItemStack item : slottedItems.values()) {
                if (item != null && item.getType() != Material.AIR) {
                    world.dropItemNaturally(location, item);
                }
            }
            return;
        }
        // Only copies are shown; the stored string stays the source of what the player gets back.
        applyVisibleEquipment(corpse, slottedItems, selectedHotbarSlot);

        // Spawn timer text (only when despawn is enabled)
        if (despawnMinutes > 0) {
            // The timer text is created only for a running countdown; updateCorpse adds or removes
            // it later if the setting changes.
            spawnTimerText(corpse, despawnMinutes);
        }

        // Keep the corpse unaffected by damage, fire and drowning
        if (corpse instanceof LivingEntity living) {
            // Infinite, ambient effects with particles and icon hidden; amplifier 255 Resistance
            // absorbs all normal damage, which is why handleCorpseDamage compares the damage
            // before reduction.
            living.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, 255, true, false, false));
            living.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, Integer.MAX_VALUE, 255, true, false, false));
            living.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 255, true, false, false));
            living.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, Integer.MAX_VALUE, 255, true, false, false));
        }
    }

    /**
     * Shows the stored items on the corpse: the selected hotbar slot in the main hand, slot 40 in
     * the off hand and slots 36-39 as armor. Drop chances are set to zero. Does nothing for
     * entities without equipment.
     */
    private void applyVisibleEquipment(Entity corpse, Map<Integer, ItemStack> slottedItems, int selectedHotbarSlot) {
        // Works only for living entities that expose equipment; other entities get no visible
        // items.
        if (!(corpse instanceof LivingEntity living)) return;
        EntityEquipment equipment = living.getEquipment();
        if (equipment == null) return;

        // Selected hotbar slot → main hand
        ItemStack mainHand = slottedItems.get(selectedHotbarSlot);
        if (mainHand != null && !mainHand.getType().isAir()) {
            equipment.setItemInMainHand(mainHand.clone());
        }
        // Slot 40 (player offhand) → off hand
        ItemStack offHand = slottedItems.get(40);
        if (offHand != null && !offHand.getType().isAir()) {
            equipment.setItemInOffHand(offHand.clone());
        }

        // Armor: 36-39 → boots, legs, chest, helmet
        ItemStack helmet = slottedItems.get(39);
        // Each armor piece is set only if present and not air, so an empty stored slot leaves that
        // equipment slot as it was.
        if (helmet != null && !helmet.getType().isAir()) equipment.setHelmet(helmet.clone());
        ItemStack chest = slottedItems.get(38);
        if (chest != null && !chest.getType().isAir()) equipment.setChestplate(chest.clone());
        ItemStack legs = slottedItems.get(37);
        if (legs != null && !legs.getType().isAir()) equipment.setLeggings(legs.clone());
        ItemStack boots = slottedItems.get(36);
        if (boots != null && !boots.getType().isAir()) equipment.setBoots(boots.clone());

        // Drop chances of zero keep the display copies from dropping when the corpse dies, since
        // dropContentIfKilled already drops the stored items; an IllegalArgumentException from a
        // setter is swallowed and the items already set stay.
        try {
            equipment.setHelmetDropChance(0.0f);
            equipment.setChestplateDropChance(0.0f);
            equipment.setLeggingsDropChance(0.0f);
            equipment.setBootsDropChance(0.0f);
            equipment.setItemInMainHandDropChance(0.0f);
            equipment.setItemInOffHandDropChance(0.0f);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** Player hotbar slot → corpse hotbar slot. */
    private int playerHotbarSlot(int index) {
        return index; // 1:1 (selected slot is applied to main hand in applyVisibleEquipment)
    }

    /** Player armor slot → corpse armor slot. */
    private int playerArmorSlot(int vanillaSlot) {
        return vanillaSlot; // direct mapping
    }

    /** Removes timer text display passengers of a corpse. */
    private void removeTimerText(Entity corpse) {
        // Only passengers of living corpses are checked; any passenger that passes isTimerText is
        // removed.
        if (corpse instanceof LivingEntity living) {
            for (Entity passenger : living.getPassengers()) {
                if (isTimerText(passenger)) {
                    passenger.remove();
                }
            }
        }
    }

    /**
     * The display is spawned one block up and then mounted, so afterwards it moves with the
     * corpse. It gets both the corpse tag and the corpse key, which is why isCorpse also matches
     * it.
     */
    private void spawnTimerText(Entity corpse, int despawnMinutes) {
        Location at = corpse.getLocation().add(0, 1, 0);
        TextDisplay display = corpse.getWorld().spawn(at, TextDisplay.class, text -> {
            text.setBillboard(Display.Billboard.CENTER);
            text.setPersistent(true);
            text.setViewRange(0.198f);
            text.setBackgroundColor(Color.fromARGB(0x40000000));
        });
        display.addScoreboardTag("player_corpses.corpse");
        display.getPersistentDataContainer().set(keyCorpse, PersistentDataType.BYTE, (byte) 1);
        // The first text always shows 0 seconds, e.g. 5 minutes reads "Despawns in: 5:00" until
        // the next update.
        display.text(buildTimerLine(despawnMinutes, 0));
        corpse.addPassenger(display);
    }

    /**
     * Seconds are padded to two digits and minutes are not, e.g. (2, 7) gives "2:07" and (12, 30)
     * gives "12:30".
     */
    private Component buildTimerLine(int minutesLeft, int secondsLeft) {
        String secStr = secondsLeft < 10 ? "0" + secondsLeft : String.valueOf(secondsLeft);
        return Component.text("Despawns in: ", NamedTextColor.YELLOW)
                .append(Component.text(minutesLeft, NamedTextColor.RED))
                .append(Component.text(":", NamedTextColor.RED))
                .append(Component.text(secStr, NamedTextColor.RED));
    }

    /**
     * True for corpse mannequins, legacy carriers and timer displays alike, since all carry the
     * marker byte.
     */
    public boolean isCorpse(Entity entity) {
        return entity.getPersistentDataContainer().has(keyCorpse, PersistentDataType.BYTE);
    }

    /**
     * Corpse mannequins carry the same scoreboard tag, so the TextDisplay type check is what tells
     * the two apart.
     */
    public boolean isTimerText(Entity entity) {
        return entity instanceof TextDisplay && entity.getScoreboardTags().contains("player_corpses.corpse");
    }

    public void tryLootNearestCorpse(Player player) {
        // A fixed 2 block radius; kept corpses are skipped by findNearestCorpse and looted ones
        // are ignored by lootCorpse.
        Entity nearest = findNearestCorpse(player.getLocation(), 2.0);
        if (nearest != null) {
            lootCorpse(player, nearest);
        }
    }

    /** Finds the nearest corpse entity within {@code radius} blocks of {@code location}, or {@code null}. */
    public Entity findNearestLootableCorpse(Location location, double radius) {
        // Uses the same filters as the private search: only mannequins that are not kept, within a
        // strict sphere of the radius.
        return findNearestCorpse(location, radius);
    }

    /** Loots a corpse: transfers items+XP to the player, then removes or keeps the corpse (mannequin or carrier zombie marker). */
    public void lootCorpse(Player player, Entity entity) {
        if (!isCorpse(entity)) {
            return;
        }
        // Accept both Mannequin (normal) and legacy ArmorStand carriers (migration)
        if (!(entity instanceof Mannequin)) {
            // The only other accepted shape is a marker ArmorStand riding a Zombie; any other
            // corpse entity is ignored.
            if (!(entity instanceof ArmorStand as && as.isMarker() && as.getVehicle() instanceof Zombie)) {
                return;
            }
        }
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        UUID ownerId = getOwnerId(pdc);
        PluginConfig config = plugin.getRuntimeConfig();
        // A corpse with a missing or malformed owner fails this check, so with owner-only looting
        // nobody can loot it.
        if (config.canOnlyBeLootedByOwner() && (ownerId == null || !ownerId.equals(player.getUniqueId()))) {
            player.sendMessage(Component.text("The config option for corpse looting only by their owner is enabled, you are NOT the owner of this one!", NamedTextColor.RED));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, SoundCategory.PLAYERS, 1f, 0f);
            return;
        }
        // Stops a second payout from kept or legacy corpses that stay in the world after looting.
        Byte looted = pdc.get(keyLooted, PersistentDataType.BYTE);
        if (looted != null && looted == (byte) 1) {
            return;
        }

        String encodedItems = pdc.get(keyItems, PersistentDataType.STRING);
        // A failed decode is logged and looting goes on with this empty map, so XP, the head and
        // removal still happen.
        Map<Integer, ItemStack> slottedItems = new HashMap<>();
        if (encodedItems != null && !encodedItems.isBlank()) {
            try {
                slottedItems = ItemSerialization.deserializeSlotted(encodedItems);
            } catch (IOException | ClassNotFoundException exception) {
                plugin.getLogger().warning("Failed to deserialize corpse items: " + exception.getMessage());
            }
        }

        boolean sortLoot = config.sortLootFromCorpses();
        List<ItemStack> overflow = new ArrayList<>();
        for (Map.Entry<Integer, ItemStack> entry : slottedItems.entrySet()) {
            ItemStack item = entry.getValue();
            if (item == null || item.getType().isAir()) continue;
            if (sortLoot) {
                // Sorted mode tries to put each stack back into its original slot; what does not
                // fit collects in overflow.
                giveLikeCommand(player, item, entry.getKey(), overflow);
            } else {
                // addItem returns the stacks it could not place; they are kept for the ground drop
                // below.
                overflow.addAll(player.getInventory().addItem(item).values());
            }
        }

        // Drop any leftover items on the ground
        for (ItemStack leftover : overflow) {
            // Leftovers are dropped at the player's feet, not at the corpse.
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }

        // Give XP
        if (config.givesXp()) {
            Integer xp = pdc.get(keyXp, PersistentDataType.INTEGER);
            if (xp != null && xp > 0) {
                // Stored XP is given as experience points through giveExp, not as levels.
                player.giveExp(xp);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, SoundCategory.PLAYERS, 0.5f, 1.0f);
            }
        }

        if (config.givesPlayerHead()) {
            // The head is given even when the owner is unknown; it is then a plain player head.
            giveOrDrop(player, makeOwnerHead(ownerId));
        }

        // Play sound at corpse location before removal
        player.getWorld().playSound(entity.getLocation(), Sound.ENTITY_HORSE_ARMOR, SoundCategory.NEUTRAL, 0.5f, 1f);

        // Handle legacy ArmorStand carrier path first
        if (entity instanceof ArmorStand stand && stand.getVehicle() instanceof Zombie carrier) {
            // The legacy carrier stays in the world; clearing items and XP and setting looted
            // makes a later loot attempt return early.
            pdc.set(keyLooted, PersistentDataType.BYTE, (byte) 1);
            pdc.set(keyItems, PersistentDataType.STRING, "");
            pdc.set(keyXp, PersistentDataType.INTEGER, 0);
            // Clear zombie visible equipment and name
            EntityEquipment carrierEq = carrier.getEquipment();
            if (carrierEq != null) carrierEq.clear();
            carrier.customName(null);
            player.sendActionBar(Component.text("The corpse has been looted", NamedTextColor.YELLOW));
            return;
        }

        // Mannequin path: check stay_after_being_looted config
        if (config.staysAfterBeingLooted()) {
            // Mark as looted and kept; clear stored data and visible equipment so mannequin
            // renders without items.
            pdc.set(keyLooted, PersistentDataType.BYTE, (byte) 1);
            pdc.set(keyItems, PersistentDataType.STRING, "");
            pdc.set(keyXp, PersistentDataType.INTEGER, 0);
            // The kept flag also makes findNearestCorpse skip the corpse and makes updateCorpse
            // drop its timer.
            pdc.set(keyKept, PersistentDataType.BYTE, (byte) 1);
            entity.addScoreboardTag("player_corpses.kept");
            // Clear visible equipment on the mannequin so it doesn't show items it no longer has
            if (entity instanceof LivingEntity livingEntity) {
                EntityEquipment eq = livingEntity.getEquipment();
                if (eq != null) {
                    eq.clear();
                }
                livingEntity.setInvulnerable(false);
            }
            // Update description to "Looted" on mannequin
            if (entity instanceof Mannequin mannequin) {
                mannequin.setDescription(Component.text("Looted", NamedTextColor.RED));
            }
            player.sendActionBar(Component.text("Punch the looted corpse once to get rid of it", NamedTextColor.YELLOW));
            return;
        }

        // Default behavior (stay_after_being_looted false): remove corpse immediately
        removeCorpse(entity);
    }

    /** Adds an item like /give: puts it back into its original inventory slot or merges into a matching stack there when possible. */
    private void giveLikeCommand(Player player, ItemStack item, int originalSlot, List<ItemStack> overflow) {
        // Slots 0-40 are player inventory indices. Example: slot 5 holds 60 matching dirt and the
        // corpse has 10, so 4 are merged and the other 6 go through addItem. If slot 5 holds a
        // different item, all 10 go through addItem; if it is empty, the whole stack is placed
        // there.
        PlayerInventory inventory = player.getInventory();
        if (originalSlot >= 0 && originalSlot <= 40) {
            ItemStack current = inventory.getItem(originalSlot);
            if (current != null && !current.getType().isAir() && current.isSimilar(item)) {
                // Space is based on the stack already in the slot, e.g. 64 - 60 = 4.
                int space = current.getMaxStackSize() - current.getAmount();
                if (space > 0) {
                    int moved = Math.min(space, item.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    // This changes the decoded stack in place so only the remainder goes on to
                    // addItem.
                    item.setAmount(item.getAmount() - moved);
                }
            } else if (current == null || current.getType().isAir()) {
                inventory.setItem(originalSlot, item.clone());
                return;
            }
        }
        // Skips addItem when a merge used up the whole stack.
        if (item.getAmount() > 0) {
            overflow.addAll(inventory.addItem(item).values());
        }
    }

    private void giveOrDrop(Player player, ItemStack item) {
        // Any part the inventory cannot take is dropped at the player's feet.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        for (ItemStack rest : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    private ItemStack makeOwnerHead(UUID ownerId) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // Without an owner the head is returned with no owning player set.
        if (ownerId != null) {
            var meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(ownerId));
            head.setItemMeta(meta);
        }
        return head;
    }

    /** Red dust trail that follows the item every tick until the item is gone. */
    private void startRedstoneParticles(Item item) {
        // The particle setting is read once at start; turning it off later does not stop trails
        // that are already running.
        if (!plugin.getRuntimeConfig().hasParticles()) return;
        Particle.DustOptions red = new Particle.DustOptions(Color.RED, 2.0f);
        // One-element array so the lambda can cancel its own task; the scheduler runs even a delay
        // 0 task only on a later tick, after task[0] is set.
        final BukkitTask[] task = new BukkitTask[1];
        task[0] = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Ends the trail once the prop is gone, e.g. after the 50-tick removal in dropBone.
            if (!item.isValid() || item.isDead()) {
                task[0].cancel();
                return;
            }
            item.getWorld().spawnParticle(Particle.DUST, item.getLocation().clone().add(0, 0.2, 0), 1, 0.2, 0.2, 0.2, 0.0, red);
        }, 0L, 1L);
    }

    public void removeCorpse(Entity entity) {
        // Forgets the immovable origin first so the teleport-back pass never touches a removed
        // corpse.
        immovableOriginals.remove(entity.getUniqueId());
        PluginConfig config = plugin.getRuntimeConfig();
        Location location = entity.getLocation();
        if (config.hasGore()) {
            entity.getWorld().playSound(location, Sound.ENTITY_GENERIC_HURT, SoundCategory.PLAYERS, 0.3f, 0.8f);
            entity.getWorld().playSound(location, Sound.ENTITY_GENERIC_DEATH, SoundCategory.PLAYERS, 0.3f, 1.0f);
            entity.getWorld().playSound(location, Sound.ENTITY_GENERIC_BIG_FALL, SoundCategory.PLAYERS, 1f, 0);
            entity.getWorld().playSound(location, Sound.BLOCK_METAL_BREAK, SoundCategory.PLAYERS, 1f, 1.2f);
            entity.getWorld().playSound(location, Sound.BLOCK_HONEY_BLOCK_BREAK, SoundCategory.PLAYERS, 0.5f, 1f);
            // 25 redstone-block particles half a block up give the blood burst.
            entity.getWorld().spawnParticle(Particle.BLOCK, entity.getLocation().add(0, 0.5, 0), 25, 0.5, 0.4, 0.5, 0.0, Material.REDSTONE_BLOCK.createBlockData());
            // (subtle) bone pieces: 3 always + 1/2 chance for a 4th
            dropBone(location, new Vector(0, 0.3, 0.1), "bone");
            dropBone(location, new Vector(0.1, 0.2, -0.1), "bone");
            dropBone(location, new Vector(0.1, 0.4, 0.0), "bone");
            if (Math.random() < 0.5) { dropBone(location, new Vector(-0.1, 0.4, 0.1), "bone"); }
            // Expected props per gore removal: 3 bones + 0.5 + 0.1 skull + 2 redstone + 0.5 + 0.5
            // = 6.6 on average.
            if (Math.random() < 0.1) { dropBone(location, new Vector(0, 0.4, 0), "skeleton_skull"); }
            dropBone(location, new Vector(0, 0.3, -0.1), "redstone");
            dropBone(location, new Vector(0.1, 0.3, 0.1), "redstone");
            if (Math.random() < 0.5) { dropBone(location, new Vector(-0.1, 0.4, 0), "redstone"); }
            if (Math.random() < 0.5) { dropBone(location, new Vector(-0.1, 0.4, -0.1), "redstone"); }
        } else {
            // Without gore, the cloud puff depends on the particle setting but the teleport sound
            // below does not.
            if (config.hasParticles()) {
                entity.getWorld().spawnParticle(Particle.CLOUD, location.clone().add(0, 1, 0), 5, 0.5, 0.3, 0.5, 0.1);
            }
        }
        if (!config.hasGore()) {
            entity.getWorld().playSound(location, Sound.ITEM_CHORUS_FRUIT_TELEPORT, SoundCategory.PLAYERS, 0.5f, 0);
        }
        // Only TextDisplay passengers are removed before the corpse; passengers of other types are
        // left alone.
        for (Entity passenger : entity.getPassengers()) {
            if (passenger instanceof TextDisplay) {
                passenger.remove();
            }
        }
        entity.remove();
    }

    /** Drops an unpickable gore prop with the given item model and motion; it is removed after 50 ticks.
     *  Redstone props also leave a red particle trail. */
    void dropBone(Location location, Vector motion, String itemModel) {
        // The prop is not saved with the chunk, cannot be picked up by players or mobs, does not
        // age, and is removed after 50 ticks (2.5 seconds at 20 TPS).
        Item bone = location.getWorld().dropItem(location.clone().add(0, 0.2, 0), makeUnpickableProp(itemModel));
        bone.setVelocity(motion);
        bone.setPersistent(false);
        bone.setPickupDelay(655340);
        bone.setCanMobPickup(false);
        bone.setWillAge(false);
        bone.addScoreboardTag("player_corpses.bone");
        Bukkit.getScheduler().runTaskLater(plugin, bone::remove, 50L);
        // Only redstone props get the dust trail; bones and the skull do not.
        if (itemModel.equals("redstone")) {
            startRedstoneParticles(bone);
        }
    }

    /** The gore prop ItemStack: a skeleton skull or a poisonous potato carrying the given item model,
     *  with an empty name, hidden tooltip and resistance to fire damage. */
    private ItemStack makeUnpickableProp(String itemModel) {
        // Only the skeleton_skull model gets a skull base; every other model uses a poisonous
        // potato, which is the base isGorePropItem checks for.
        Material base = itemModel.equals("skeleton_skull") ? Material.SKELETON_SKULL : Material.POISONOUS_POTATO;
        ItemStack prop = new ItemStack(base);
        ItemMeta meta = prop.getItemMeta();
        // The item model sets the look; the base material still decides how the item behaves.
        meta.setItemModel(new NamespacedKey("minecraft", itemModel));
        meta.displayName(Component.empty());
        meta.setHideTooltip(true);
        // Resistance to fire damage keeps props that land in fire or lava around until their
        // scheduled removal.
        meta.setDamageResistant(DamageTypeTags.IS_FIRE);
        prop.setItemMeta(meta);
        return prop;
    }

    /** True if the item is one of our gore-bone prop poisonous potatoes (item_model bone or redstone). */
    public boolean isGorePropItem(ItemStack stack) {
        // Matches only potato props with the bone or redstone model; the coal and wither skull
        // props from burning and the skeleton skull prop return false.
        if (stack == null || stack.getType() != Material.POISONOUS_POTATO || !stack.hasItemMeta()) return false;
        NamespacedKey model = stack.getItemMeta().getItemModel();
        return model != null && (model.getKey().equals("bone") || model.getKey().equals("redstone"));
    }

    /** True if this corpse is an immovable corpse (tracked in immovableOriginals). */
    public boolean isImmovableCorpse(Entity entity) {
        // The map is only filled while the immovable option is on and only until removal, so this
        // is false for every corpse otherwise.
        return immovableOriginals.containsKey(entity.getUniqueId());
    }

    /** Adds the entity to the corpse_friend team (created with friendly fire off and friendly invisibles hidden). */
    public void joinCorpseTeam(Entity corpse) {
        // The team lives on the main scoreboard and is created once; later calls reuse it even if
        // its settings were changed elsewhere.
        Team team = Bukkit.getScoreboardManager()
                .getMainScoreboard().getTeam("corpse_friend");
        if (team == null) {
            team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("corpse_friend");
            team.setCanSeeFriendlyInvisibles(false);
            team.setAllowFriendlyFire(false);
        }
        // The entity UUID string is the entry form the scoreboard uses for non-player entities.
        team.addEntry(corpse.getUniqueId().toString());
    }

    /** Pauses the despawn timer for a corpse. */
    public void pauseDespawn(UUID corpseId) {
        // Paused state is kept in memory only; the remaining time in the data container just stops
        // going down.
        despawnPaused.add(corpseId);
    }

    /** Resumes the despawn timer for a corpse. */
    public void resumeDespawn(UUID corpseId) {
        despawnPaused.remove(corpseId);
    }

    /** Checks whether a corpse's despawn timer is paused. */
    public boolean isDespawnPaused(UUID corpseId) {
        return despawnPaused.contains(corpseId);
    }

    /** Returns the location of the most-recently-created, non-looted corpse for the given player, or null. */
    public Location getLatestCorpseLocation(UUID playerId) {
        // The newest unlooted corpse wins. A missing created_at counts as 0, and on equal times
        // the one scanned later wins because of >=.
        Entity latest = null;
        long latestTime = Long.MIN_VALUE;
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!isCorpse(entity)) continue;
                PersistentDataContainer pdc = entity.getPersistentDataContainer();
                UUID owner = getOwnerId(pdc);
                // Timer displays and corpses without a valid owner give null here and never match.
                if (!playerId.equals(owner)) continue;
                Byte looted = pdc.get(keyLooted, PersistentDataType.BYTE);
                if (looted != null && looted == (byte) 1) continue;
                Long createdAt = pdc.get(keyCreatedAt, PersistentDataType.LONG);
                long ts = createdAt == null ? 0L : createdAt;
                if (ts >= latestTime) {
                    latestTime = ts;
                    latest = entity;
                }
            }
        }
        return latest == null ? null : latest.getLocation();
    }

    /** Returns all corpse entities owned by the given player (scans all loaded worlds), newest first. */
    public List<Entity> getCorpsesForOwner(UUID playerId) {
        // Includes looted, kept and legacy carrier corpses; only timer displays are excluded.
        List<Entity> result = new ArrayList<>();
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!isCorpse(entity) || isTimerText(entity)) continue;
                UUID owner = getOwnerId(entity.getPersistentDataContainer());
                if (playerId.equals(owner)) {
                    result.add(entity);
                }
            }
        }
        // Sort newest-first by created_at
        result.sort(Comparator.comparingLong((Entity e) -> {
            PersistentDataContainer pdc = e.getPersistentDataContainer();
            Long c = pdc.get(keyCreatedAt, PersistentDataType.LONG);
            return c == null ? 0L : c;
        }).reversed());
        return result;
    }

    public boolean isKept(Entity entity) {
        Byte kept = entity.getPersistentDataContainer().get(keyKept, PersistentDataType.BYTE);
        return kept != null && kept == (byte) 1;
    }

    /** Checks whether a corpse has already been looted. */
    public boolean isLooted(Entity entity) {
        Byte looted = entity.getPersistentDataContainer().get(keyLooted, PersistentDataType.BYTE);
        return looted != null && looted == (byte) 1;
    }

    /**
     * Returns 0 when the creation time is missing, matching how the sort and the latest-corpse
     * search treat it.
     */
    public long getCreatedAt(Entity entity) {
        Long createdAt = entity.getPersistentDataContainer().get(keyCreatedAt, PersistentDataType.LONG);
        return createdAt == null ? 0L : createdAt;
    }

    /**
     * Returns remaining milliseconds; 0 means there is no countdown or the data is missing.
     */
    public long getRemainingMillis(Entity entity) {
        Long remainingMillis = entity.getPersistentDataContainer().get(keyExpiresAt, PersistentDataType.LONG);
        return remainingMillis == null ? 0L : remainingMillis;
    }

    public UUID getOwnerId(Entity entity) {
        return getOwnerId(entity.getPersistentDataContainer());
    }

    /**
     * Applies the current config to every corpse in all loaded worlds; each entity goes through
     * updateCorpse's filters.
     */
    public void updateAllCorpses() {
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                updateCorpse(entity);
            }
        }
    }

    /**
     * Same as updateAllCorpses but for one chunk's entities.
     */
    public void updateCorpsesInChunk(Chunk chunk) {
        for (Entity entity : chunk.getEntities()) {
            updateCorpse(entity);
        }
    }

    /**
     * Only mannequin corpses are updated; timer displays and legacy carriers return at once.
     */
    private void updateCorpse(Entity corpse) {
        if (!isCorpse(corpse)) return;
        if (isTimerText(corpse)) return;
        if (!(corpse instanceof Mannequin mannequin)) return;
        PluginConfig config = plugin.getRuntimeConfig();
        PersistentDataContainer pdc = corpse.getPersistentDataContainer();

        // Kept corpses can always be hit so they can be punched away
        boolean kept = isKept(corpse);
        // Example: with hits turned off, an unlooted corpse stays invulnerable, while a kept
        // corpse becomes vulnerable so it can be punched away.
        corpse.setInvulnerable(!kept && !config.canGetHit());
        if (config.isImmovable()) {
            mannequin.setImmovable(true);
            corpse.setGravity(false);
            // putIfAbsent keeps an origin that is already recorded; a corpse not yet tracked uses
            // where it stands now.
            immovableOriginals.putIfAbsent(corpse.getUniqueId(), corpse.getLocation().clone());
        } else {
            mannequin.setImmovable(false);
            corpse.setGravity(true);
            // Leaving immovable mode forgets the origin, so turning it back on later records the
            // current position.
            immovableOriginals.remove(corpse.getUniqueId());
        }
        if (!kept) {
            if (config.hasPlayerName()) {
                // Corpses saved without owner_name fall back to the offline player's name, then to
                // "Unknown Player".
                String ownerName = pdc.get(keyOwnerName, PersistentDataType.STRING);
                if (ownerName == null) {
                    UUID ownerId = getOwnerId(pdc);
                    if (ownerId != null) {
                        ownerName = Bukkit.getOfflinePlayer(ownerId).getName();
                    }
                }
                corpse.customName(Component.text(ownerName != null ? ownerName : "Unknown Player", NamedTextColor.WHITE));
                corpse.setCustomNameVisible(true);
            } else {
                corpse.customName(Component.empty());
            }
            // The same hint as at spawn, so a config change to the loot mode or descriptions
            // reaches existing corpses.
            mannequin.setDescription(config.hasDescription() ? Component.text(config.canBeLootedFromRightClicking() ? "Right click here to get your items back" : "Sneak here to get your items back", NamedTextColor.AQUA) : null);
        }

        // Kept corpses: no timer
        if (kept) {
            // Zero stops processDespawn from counting down kept corpses.
            pdc.set(keyExpiresAt, PersistentDataType.LONG, 0L);
            removeTimerText(corpse);
            return;
        }

        int despawnMinutes = config.despawnTimerMinutes();
        if (despawnMinutes <= 0) {
            // With the timer turned off, stored time is cleared and the display removed on the
            // next update.
            pdc.set(keyExpiresAt, PersistentDataType.LONG, 0L);
            removeTimerText(corpse);
            return;
        }
        Long remainingMillis = pdc.get(keyExpiresAt, PersistentDataType.LONG);
        // A corpse with no time left gets a full new timer, e.g. one made while timers were off
        // gets 180000 ms once a 3 minute timer is set.
        if (remainingMillis == null || remainingMillis <= 0) {
            remainingMillis = (long) despawnMinutes * 60_000;
            pdc.set(keyExpiresAt, PersistentDataType.LONG, remainingMillis);
        }
        if (remainingMillis <= 0) {
            removeCorpse(corpse);
            return;
        }
        // Only reached with a positive remaining time, so the display is created or refreshed
        // here.
        updateTimerText(corpse, remainingMillis);
    }

    private void updateTimerText(Entity corpse, long remainingMillis) {
        // Rounds up to whole seconds: 61001 ms gives (61001 + 999) / 1000 = 62 s, shown as 1:02.
        long totalSeconds = (remainingMillis + 999) / 1000;
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds % 60);

        // Find or create timer text display on the Mannequin corpse
        TextDisplay existingDisplay = null;
        // Keeps the first timer display and removes any extra ones, so each corpse ends up with at
        // most one.
        for (Entity passenger : corpse.getPassengers()) {
            if (isTimerText(passenger)) {
                if (existingDisplay == null) {
                    existingDisplay = (TextDisplay) passenger;
                } else {
                    // Remove duplicate timer displays
                    passenger.remove();
                }
            }
        }
        if (existingDisplay == null) {
            // No timer text found: spawn one with the correct initial minutes value
            int initialMinutes = Math.max(1, minutes);
            spawnTimerText(corpse, initialMinutes);
            // Re-find after spawning
            existingDisplay = corpse.getPassengers().stream()
                    .filter(p -> isTimerText(p) && p instanceof TextDisplay)
                    .map(p -> (TextDisplay) p)
                    .findFirst()
                    .orElse(null);
        }
        // Stays null only if the new display did not end up among the passengers; the text is then
        // not set.
        if (existingDisplay != null) {
            existingDisplay.text(buildTimerLine(minutes, seconds));
        }
    }

    public void startDespawnTask() {
        // Stopping first keeps two timers from running at once, which would take 100 ms off every
        // corpse per tick.
        stopDespawnTask();
        // Runs every tick from the next one on; each run counts as 50 ms, so server lag stretches
        // the real countdown.
        despawnTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::processDespawn, 1L, 1L);
    }

    public void stopDespawnTask() {
        if (despawnTask != null) {
            despawnTask.cancel();
            despawnTask = null;
        }
    }

    private void processDespawn() {
        PluginConfig config = plugin.getRuntimeConfig();
        // Example: the counter goes 1..19 and then to 0, so particle checks against 0 pass once
        // per 20 ticks.
        particleTick++;
        // Reset particle counter every second (20 ticks at 20 TPS)
        if (particleTick >= 20) {
            particleTick = 0;
        }
        for (World world : plugin.getServer().getWorlds()) {
            // Every entity in every loaded world is checked each tick, followed by up to four more
            // full scans below.
            for (Entity entity : world.getEntities()) {
                if (isTimerText(entity)) continue;
                if (!isCorpse(entity)) continue;

                // Particle effects when looting by right click is enabled
                // Unlike the particle block below, this runs even for corpses without a countdown.
                if (particleTick == 0 && entity instanceof Mannequin && !isLooted(entity)
                        && config.canBeLootedFromRightClicking() && config.hasParticles()) {
                    // Shown for every unlooted mannequin when right-click looting and particles
                    // are on, with or without a countdown.
                    entity.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, entity.getLocation().add(0, 0.3, 0), 2, 0.1, 0.1, 0.1, 0.0);
                }

                // Skip legacy marker ArmorStands riding a vehicle
                if (entity instanceof ArmorStand stand && stand.isMarker() && stand.getVehicle() != null) continue;

                PersistentDataContainer pdc = entity.getPersistentDataContainer();
                Long remainingMillis = pdc.get(keyExpiresAt, PersistentDataType.LONG);
                // No time or zero time means no countdown, which covers kept corpses and timers
                // that are turned off.
                if (remainingMillis == null || remainingMillis <= 0) {
                    continue;
                }
                // Skip despawn countdown if paused
                if (isDespawnPaused(entity.getUniqueId())) {
                    // A paused corpse keeps both its stored time and its displayed text unchanged.
                    continue;
                }
                // One tick counts as 50 ms: a 5 minute timer lasts 6000 runs of this task.
                remainingMillis -= 50;
                pdc.set(keyExpiresAt, PersistentDataType.LONG, remainingMillis);
                // The corpse is removed when time runs out; its stored items are not dropped by
                // removeCorpse.
                if (remainingMillis <= 0) {
                    removeCorpse(entity);
                    continue;
                }

                // Update timer text display on the Mannequin corpse
                if (entity instanceof LivingEntity living) {
                    for (Entity passenger : living.getPassengers()) {
                        if (passenger instanceof TextDisplay textDisplay) {
                            // Rounds down here, unlike updateTimerText: 59999 ms shows 0:59. Every
                            // TextDisplay passenger gets the same text.
                            long totalSeconds = remainingMillis / 1000;
                            int minutes = (int) (totalSeconds / 60);
                            int seconds = (int) (totalSeconds % 60);
                            textDisplay.text(buildTimerLine(minutes, seconds));
                        }
                    }
                }
                // Particle effects when looting by right click is enabled
                if (particleTick == 0 && entity instanceof Mannequin && !isLooted(entity)
                        && config.canBeLootedFromRightClicking() && config.hasParticles()) {
                    // Corpses with a running countdown get this composter burst as well as the
                    // happy-villager one above.
                    entity.getWorld().spawnParticle(Particle.COMPOSTER, entity.getLocation().add(0, 0.5, 0), 3, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
        if (config.floatsInWater() || config.floatsInLava()) {
            // Each fluid has its own setting; applyFloating checks them again one by one.
            applyFloating(config);
        }
        if (config.savesItemsFromVoid()) {
            // The void particle is shown only on the same once-per-second tick.
            applyVoidFloat(config, particleTick == 0);
        }
        if (config.burnsInLava()) {
            applyBurns(config);
        }
        // Immovable corpses: every 10 seconds, teleport any tracked corpse that drifted
        // back to its original spawn location
        immovableTick++;
        // 200 ticks is 10 seconds at 20 TPS.
        if (immovableTick >= 200) {
            immovableTick = 0;
            applyImmovableTpBack(config);
        }
    }

    /**
     * A small upward push of 0.01 is set again every tick while the feet are in a matching fluid
     * and the block above lets the corpse through, so it rises slowly instead of sinking.
     */
    private void applyFloating(PluginConfig config) {
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!isCorpse(entity)) continue;
                if (isTimerText(entity)) continue;
                if (!(entity instanceof Mannequin mannequin)) continue;
                Location loc = entity.getLocation();
                Material blockAt = loc.getBlock().getType();
                Block blockAbove = loc.getBlock().getRelative(BlockFace.UP);
                // Only air, fluids and water plants count as open; any other block above, even a
                // non-solid one, stops the push.
                boolean aboveOk = isPassable(blockAbove.getType());
                // Each fluid answers only its own setting.
                if (config.floatsInWater() && isWater(blockAt)) {
                    if (aboveOk) mannequin.setVelocity(new Vector(0, 0.01, 0));
                } else if (config.floatsInLava() && blockAt == Material.LAVA) {
                    if (aboveOk) mannequin.setVelocity(new Vector(0, 0.01, 0));
                }
            }
        }
    }

    /** Teleports every tracked immovable corpse back to its original spawn X/Z. In a liquid the
     *  current Y is kept so the corpse can follow the surface; otherwise the original Y is used. */
    private void applyImmovableTpBack(PluginConfig config) {
        // Also returns when the option was turned off after origins were recorded; updateCorpse
        // removes those origins.
        if (!config.isImmovable()) return;
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!isCorpse(entity)) continue;
                if (!(entity instanceof Mannequin)) continue;
                UUID uuid = entity.getUniqueId();
                Location original = immovableOriginals.get(uuid);
                // A corpse whose origin is in a different world from where it is now is left in
                // place.
                if (original == null || !original.getWorld().equals(world)) continue;
                Location current = entity.getLocation();
                Block blockAt = current.getBlock();
                boolean inFluid = blockAt.isLiquid();
                // Example: origin (10, 64, 20), corpse now in water at (11, 60.3, 20) is moved to
                // (10, 60.3, 20); on dry ground it would go to (10, 64, 20).
                double originalY = inFluid ? current.getY() : original.getY();
                // Yaw and pitch are taken from the current location so the teleport does not turn
                // the corpse.
                entity.teleport(new Location(world,
                        original.getX(),
                        originalY,
                        original.getZ(),
                        current.getYaw(),
                        current.getPitch()));
            }
        }
    }

    /**
     * Corpses on the ground are skipped; ones low enough in the void get a small upward velocity
     * every tick, which keeps them about where they are.
     */
    private void applyVoidFloat(PluginConfig config, boolean emitParticle) {
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!isCorpse(entity)) continue;
                if (isTimerText(entity)) continue;
                if (!(entity instanceof Mannequin mannequin)) continue;
                if (mannequin.isOnGround()) continue;
                Location loc = entity.getLocation();
                // Overworld-type worlds use y -63 and others use y 1. With a minimum height of
                // -64, spawnCorpse puts a rescued corpse at -62, so it drops about one block
                // before this push starts.
                boolean inVoid = loc.getY() <= 1 && world.getEnvironment() != World.Environment.NORMAL;
                boolean inOverworldVoid = loc.getY() <= -63 && world.getEnvironment() == World.Environment.NORMAL;
                if (!inVoid && !inOverworldVoid) continue;
                // Counteract gravity: set upward velocity so the corpse floats in place.
                mannequin.setVelocity(new Vector(0, 0.01, 0));
                if (emitParticle && config.savesItemsFromVoid() && config.hasParticles()) {
                    // Every second while floating in the void, show a visual effect
                    entity.getWorld().spawnParticle(Particle.END_ROD, entity.getLocation().add(0, 0.2, 0), 3, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
    }

    /** Burns corpses in lava or on fire — roasts into gore debris, drops items, then vanishes. */
    private void applyBurns(PluginConfig config) {
        // Any corpse mannequin in lava or with fire ticks is burned in the same tick it is found;
        // nothing waits for fire damage.
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!isCorpse(entity)) continue;
                if (isTimerText(entity)) continue;
                if (!(entity instanceof Mannequin mannequin)) continue;
                Location loc = entity.getLocation();
                boolean inLava = loc.getBlock().getType() == Material.LAVA;
                boolean onFire = mannequin.getFireTicks() > 0;
                if (!inLava && !onFire) continue;
                // With lava floating on, fire ticks are set to 5 before the burn; the corpse is
                // burned either way.
                if (inLava && config.floatsInLava()) {
                    mannequin.setFireTicks(5);
                }
                burnCorpse(mannequin, config);
            }
        }
    }

    /** Burned to a crisp: corpse turns into gore props, drops items and XP, vanishes. */
    private void burnCorpse(Mannequin corpse, PluginConfig config) {
        Location loc = corpse.getLocation().add(0, 0.5, 0);
        if (config.hasGore()) {
            spawnBurnGore(loc);
        }
        PersistentDataContainer pdc = corpse.getPersistentDataContainer();
        // Drop stored items
        String encodedItems = pdc.get(keyItems, PersistentDataType.STRING);
        if (encodedItems != null && !encodedItems.isBlank()) {
            try {
                // A decode failure is logged; XP, effects and removal still go ahead.
                Map<Integer, ItemStack> slotted = ItemSerialization.deserializeSlotted(encodedItems);
                for (ItemStack item : slotted.values()) {
                    if (item != null && !item.getType().isAir()) {
                        corpse.getWorld().dropItemNaturally(loc, item);
                    }
                }
            } catch (IOException | ClassNotFoundException exception) {
                plugin.getLogger().warning("Failed to drop burned corpse items: " + exception.getMessage());
            }
        }
        if (config.givesXp()) {
            Integer xp = pdc.get(keyXp, PersistentDataType.INTEGER);
            if (xp != null && xp > 0) {
                // XP is dropped as one orb worth the full stored amount.
                ExperienceOrb orb = corpse.getWorld().spawn(loc, ExperienceOrb.class);
                orb.setExperience(xp);
            }
        }
        Location p = corpse.getLocation().add(0, 1, 0);
        corpse.getWorld().spawnParticle(Particle.LAVA, p, 50, 0.3, 0.3, 0.3, 0);
        corpse.getWorld().spawnParticle(Particle.FLAME, p, 50, 0.4, 0.6, 0.4, 0);
        corpse.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, p, 10, 0.5, 0.5, 0.5, 0.03);
        corpse.getWorld().playSound(loc, Sound.ENTITY_PLAYER_HURT_ON_FIRE, SoundCategory.PLAYERS, 1f, 0.8f);
        corpse.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, SoundCategory.PLAYERS, 1f, 0.8f);
        // The timer display and immovable origin go before the corpse itself, so nothing is left
        // over.
        removeTimerText(corpse);
        immovableOriginals.remove(corpse.getUniqueId());
        corpse.remove();
    }

    /** Gore props for a burned corpse: a wither skeleton skull, coal and bones; some of them only by chance. */
    private void spawnBurnGore(Location base) {
        // Five props always drop and four drop with a chance of one half each, so a burn drops 7
        // props on average.
        dropGoreItem(base, new Vector(0, 0.3, 0.05), "wither_skeleton_skull", true);
        dropGoreItem(base, new Vector(0.1, 0.3, -0.2), "coal", false);
        dropGoreItem(base, new Vector(-0.1, 0.3, 0.2), "coal", false);
        dropGoreItem(base, new Vector(-0.1, 0.3, -0.2), "coal", true);
        dropGoreItem(base, new Vector(0.1, 0.3, -0.1), "coal", true);
        dropGoreItem(base, new Vector(-0.1, 0.3, 0.1), "bone", false);
        dropGoreItem(base, new Vector(0.2, 0.3, -0.1), "bone", false);
        dropGoreItem(base, new Vector(-0.1, 0.3, 0), "bone", false);
        dropGoreItem(base, new Vector(-0.1, 0.3, -0.1), "bone", true);
    }

    /** Drops one unpickable gore prop with the given item model and motion; {@code chance} props only
     *  spawn half the time. The prop is tagged {@code player_corpses.bone} and removed after 50 ticks. */
    private void dropGoreItem(Location base, Vector motion, String itemModel, boolean chance) {
        // Math.random() is below 0.5 half the time, so optional props appear about half the time.
        if (chance && Math.random() >= 0.5) return;
        // Dropped as a plain potato first, then given the prop stack with its item model.
        Item item = base.getWorld().dropItem(base.clone().add(0, 0.2, 0), new ItemStack(Material.POISONOUS_POTATO));
        item.setItemStack(makeUnpickableProp(itemModel));
        item.setVelocity(motion);
        item.setPersistent(false);
        item.setPickupDelay(655340);
        item.setCanMobPickup(false);
        item.setWillAge(false);
        item.addScoreboardTag("player_corpses.bone");
        Bukkit.getScheduler().runTaskLater(plugin, item::remove, 50L);
    }

    /** Gore bit for a second of the sneak countdown: drops one prop in a random sideways
     *  direction — {@code bone} normally, {@code redstone} with a red particle trail when
     *  {@code blood}. Tagged {@code player_corpses.bone} and removed after 50 ticks. */
    public void spawnCountdownGoreItem(Location base, boolean blood) {
        // Used once per countdown second; blood chooses the redstone model with a trail and a
        // honey sound, otherwise a bone with a fall sound.
        String model = blood ? "redstone" : "bone";
        double[][] ring = {{0.1, 0.2, 0.1}, {-0.1, 0.2, -0.1}, {0.1, 0.2, -0.1}, {-0.1, 0.2, 0.1},
                           {0, 0.2, 0.1}, {-0.1, 0.2, 0}, {0.1, 0.2, 0}, {0, 0.2, -0.1}};
        // (int)(random * 8) gives an index from 0 to 7, so each of the eight sideways directions
        // is equally likely.
        double[] m = ring[(int) (Math.random() * ring.length)];
        Item item = base.getWorld().dropItem(base.clone().add(0, 0.2, 0), makeUnpickableProp(model));
        item.setVelocity(new Vector(m[0], m[1], m[2]));
        item.setPersistent(false);
        item.setPickupDelay(655340);
        item.setCanMobPickup(false);
        item.setWillAge(false);
        item.addScoreboardTag("player_corpses.bone");
        if (blood) {
            // The extra blood tag sets blood props apart from bones; both also carry the bone tag.
            item.addScoreboardTag("player_corpses.blood");
            base.getWorld().playSound(base, Sound.BLOCK_HONEY_BLOCK_BREAK, SoundCategory.PLAYERS, 0.5f, 1f);
            startRedstoneParticles(item);
        } else {
            base.getWorld().playSound(base, Sound.ENTITY_GENERIC_BIG_FALL, SoundCategory.PLAYERS, 0.2f, 0.5f);
        }
        Bukkit.getScheduler().runTaskLater(plugin, item::remove, 50L);
    }

    /** Water-like block for fluid-based corpse floating (lava is handled separately). */
    private boolean isWater(Material material) {
        // Covers water and blocks that only exist in water (bubble column, kelp, seagrass).
        return material == Material.WATER || material == Material.BUBBLE_COLUMN || material == Material.KELP
                || material == Material.SEAGRASS || material == Material.TALL_SEAGRASS;
    }

    /**
     * Lists the blocks treated as open above a floating corpse; blocks not listed count as
     * blocking.
     */
    private boolean isPassable(Material material) {
        return material == Material.AIR || material == Material.VOID_AIR || material == Material.CAVE_AIR
                || material == Material.WATER || material == Material.LAVA
                || material == Material.BUBBLE_COLUMN || material == Material.KELP
                || material == Material.SEAGRASS || material == Material.TALL_SEAGRASS;
    }

    /**
     * Does not check isCorpse. Order matters: kept corpses are removed first, even when hits are
     * off; then the hit option, fire causes and owner rule are checked, and finally the damage
     * amount.
     */
    public void handleCorpseDamage(EntityDamageEvent event) {
        PluginConfig config = plugin.getRuntimeConfig();
        Entity entity = event.getEntity();

        // Kept corpses despawn immediately on any damage
        if (isKept(entity)) {
            // Cancelled so the hit deals no vanilla damage and removeCorpse is the only result.
            event.setCancelled(true);
            removeCorpse(entity);
            return;
        }

        if (!config.canGetHit()) {
            event.setCancelled(true);
            return;
        }
        // Only these three causes count as fire; other causes skip this check.
        boolean isFireDamage = event.getCause() == EntityDamageEvent.DamageCause.FIRE
                || event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK
                || event.getCause() == EntityDamageEvent.DamageCause.LAVA;
        if (isFireDamage && !config.burnsInLava()) {
            event.setCancelled(true);
            return;
        }
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            // Only a direct Player damager is checked for ownership; a projectile's damager is the
            // projectile itself, so projectile hits skip this check.
            if (byEntity.getDamager() instanceof Player attacker) {
                if (config.canOnlyBeLootedByOwner()) {
                    if (!attacker.getUniqueId().equals(getOwnerId(entity))) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }
        // Hits whose damage is below 1 are neither cancelled nor turned into a removal. The damage
        // before Resistance counts, as the corpse's own Resistance takes all of it.
        if (event.getDamage() >= 1) {
            event.setCancelled(true);
            removeCorpse(entity);
        }
    }

    /** Drops the stored items and XP of a legacy zombie-carrier corpse at the given location and clears its loot data. */
    public void dropZombieCorpseContent(Entity zombie, Location corpseLocation) {
        // A null zombie does nothing. The loot data is cleared afterwards even when decoding
        // failed, so a second call drops nothing.
        if (zombie == null) return;
        PersistentDataContainer pdc = zombie.getPersistentDataContainer();
        String encodedItems = pdc.get(keyItems, PersistentDataType.STRING);
        if (encodedItems != null && !encodedItems.isBlank()) {
            try {
                Map<Integer, ItemStack> slotted = ItemSerialization.deserializeSlotted(encodedItems);
                for (ItemStack item : slotted.values()) {
                    if (item != null && !item.getType().isAir()) {
                        zombie.getWorld().dropItemNaturally(corpseLocation, item);
                    }
                }
            } catch (IOException | ClassNotFoundException exception) {
                plugin.getLogger().warning("Failed to drop zombie corpse items: " + exception.getMessage());
            }
        }
        if (plugin.getRuntimeConfig().givesXp()) {
            Integer xp = pdc.get(keyXp, PersistentDataType.INTEGER);
            if (xp != null && xp > 0) {
                // Stored XP is dropped as one orb at the given corpse location, not at the zombie.
                ExperienceOrb orb = zombie.getWorld().spawn(corpseLocation, ExperienceOrb.class);
                orb.setExperience(xp);
            }
        }
        // Clear loot data so the items are not dropped again
        pdc.set(keyItems, PersistentDataType.STRING, "");
        pdc.set(keyXp, PersistentDataType.INTEGER, 0);
        // Looted is set so lootCorpse will return early if the carrier is found again.
        pdc.set(keyLooted, PersistentDataType.BYTE, (byte) 1);
    }

    /** Drops corpse content when killed and removes its timer text. */
    public void dropContentIfKilled(Entity entity) {
        // Every TextDisplay passenger is removed before the data is read, so they go even when
        // there is nothing to drop.
        if (entity == null) return;
        // Remove any orphaned timer text
        for (Entity passenger : entity.getPassengers()) {
            if (passenger instanceof TextDisplay) {
                passenger.remove();
            }
        }
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        String encodedItems = pdc.get(keyItems, PersistentDataType.STRING);
        // With no stored items nothing drops at all, XP included.
        if (encodedItems == null || encodedItems.isBlank()) return;
        try {
            Map<Integer, ItemStack> slotted = ItemSerialization.deserializeSlotted(encodedItems);
            Location location = entity.getLocation();
            for (ItemStack item : slotted.values()) {
                if (item == null || item.getType().isAir()) continue;
                entity.getWorld().dropItemNaturally(location, item);
            }
            // XP sits inside the try, so a decode failure also skips the XP orb. The stored data
            // is not cleared here.
            Integer xp = pdc.get(keyXp, PersistentDataType.INTEGER);
            if (xp != null && xp > 0 && plugin.getRuntimeConfig().givesXp()) {
                ExperienceOrb orb = entity.getWorld().spawn(location, ExperienceOrb.class);
                orb.setExperience(xp);
            }
        } catch (IOException | ClassNotFoundException exception) {
            plugin.getLogger().warning("Failed to drop corpse items: " + exception.getMessage());
        }
    }

    /**
     * getNearbyEntities searches a box around the point; the squared distance test then keeps only
     * a sphere. Example: range 2 gives rangeSq 4, so a corpse 1.9 blocks away (3.61) counts and
     * one exactly 2 blocks away does not.
     */
    private Entity findNearestCorpse(Location location, double range) {
        Entity nearest = null;
        double bestDist = Double.MAX_VALUE;
        double rangeSq = range * range;
        for (Entity entity : location.getWorld().getNearbyEntities(location, range, range, range)) {
            if (!isCorpse(entity)) continue;
            if (isTimerText(entity)) continue;
            // Only Mannequin corpses can be found this way
            if (!(entity instanceof Mannequin)) continue;
            // Kept corpses are already looted
            if (isKept(entity)) continue;
            double dist = entity.getLocation().distanceSquared(location);
            if (dist < rangeSq && dist < bestDist) {
                bestDist = dist;
                nearest = entity;
            }
        }
        return nearest;
    }

    private void applySleepingPose(Entity corpse, Location spawnLocation) {
        // Only the yaw is taken from the spawn location; pitch is always set to 0.
        float yaw = spawnLocation.getYaw();
        if (corpse instanceof LivingEntity living) {
            // Mannequin: simple sleeping pose
            living.setPose(Pose.SLEEPING);
        }
        corpse.setRotation(yaw, 0.0f);
    }

    /**
     * Returns null both when the owner key is missing and when its text is not a valid UUID, so
     * callers treat both the same.
     */
    private UUID getOwnerId(PersistentDataContainer pdc) {
        String ownerString = pdc.get(keyOwner, PersistentDataType.STRING);
        if (ownerString == null) {
            return null;
        }
        try {
            return UUID.fromString(ownerString);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
