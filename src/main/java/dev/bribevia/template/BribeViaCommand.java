/*
 * Handles two commands through one executor: corpsefinder, which lists the calling player's
 * corpses as chat lines, and bribevia reload, which rebuilds the runtime config. Each corpse entry
 * is built from the entity's location plus the flags and timestamps the CorpseManager reports for
 * it, with a second line for age, despawn time and zombie state joined by a newline. Tab
 * completion only ever offers the reload word, and only for bribevia.
 */
package dev.bribevia.template;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;

public final class BribeViaCommand implements CommandExecutor, TabCompleter {
    /**
     * Read on every corpsefinder call, so a config reload takes effect without rebuilding this
     * executor.
     */
    private final BribeViaTemplatePlugin plugin;
    private final CorpseManager corpseManager;

    public BribeViaCommand(BribeViaTemplatePlugin plugin, CorpseManager corpseManager) {
        this.plugin = plugin;
        this.corpseManager = corpseManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("corpsefinder")) {
            if (sender instanceof Player player) {
                // The config check comes before any lookup, so a disabled finder answers with an
                // error and a sound without asking the manager for anything.
                if (this.plugin.getRuntimeConfig().removeCorpseFinder()) {
                    player.sendMessage(Component.text("You cannot access this, corpse finder is disabled in the config!", NamedTextColor.RED));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, SoundCategory.PLAYERS, 1F, 0F);
                    return true;
                }
                // Only corpses the manager returns for this player's UUID are listed; an empty
                // result ends the command after a single message.
                List<Entity> corpses = this.corpseManager.getCorpsesForOwner(player.getUniqueId());
                if (corpses.isEmpty()) {
                    player.sendMessage(Component.text("No corpses found in any currently loaded chunks!", NamedTextColor.RED));
                    return true;
                }
                player.sendMessage(Component.text("Corpse Finder", NamedTextColor.GOLD, TextDecoration.BOLD));
                player.sendMessage(Component.text("=============================================", NamedTextColor.GOLD, TextDecoration.BOLD));
                player.sendMessage(Component.text("Currently Loaded Corpses", NamedTextColor.BLUE, TextDecoration.BOLD));
                // One component per corpse, each already holding two chat lines.
                for (Entity corpse : corpses) {
                    player.sendMessage(this.buildCorpseLine(player, corpse));
                }
                player.sendMessage(Component.text("=============================================", NamedTextColor.GOLD, TextDecoration.BOLD));
                return true;
            }
            // Console and command block senders get a plain string reply, and the command still
            // counts as handled.
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // Returning false for any other command name lets Bukkit print the usage text from the
        // plugin description.
        if (!command.getName().equalsIgnoreCase("bribevia")) {
            return false;
        }
        // Anything other than exactly one argument equal to reload, ignoring case, falls through
        // to the usage message.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("bribevia.admin")) {
                sender.sendMessage("You do not have permission to do that.");
                return true;
            }
            this.plugin.reloadRuntimeConfig();
            sender.sendMessage("BribeVia config reloaded.");
            return true;
        }
        sender.sendMessage("Usage: /bribevia reload");
        return true;
    }

    private Component buildCorpseLine(Player viewer, Entity corpse) {
        Location location = corpse.getLocation();
        String name = this.ownerName(corpse);
        boolean latest = corpse.getScoreboardTags().contains("player_corpses.latest");
        // A kept corpse is marked Looted too, since both flags feed the same marker.
        boolean looted = this.corpseManager.isLooted(corpse) || this.corpseManager.isKept(corpse);
        // Taken from the viewer's game mode at the moment the list is printed.
        boolean canTeleport = viewer.getGameMode() == GameMode.CREATIVE || viewer.getGameMode() == GameMode.SPECTATOR;
        boolean isZombie = corpse instanceof Zombie;
        Component line = Component.text(
                name + ": " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ()
                        + " " + this.formatDimension(location.getWorld()),
                NamedTextColor.WHITE);

        // The TP link is added only for a creative or spectator viewer, and only when the corpse
        // has a world to teleport into.
        if (canTeleport && location.getWorld() != null) {
            // A copy held by the callback, so the link teleports to where the corpse stood when
            // the list was printed, even if the entity moves later.
            Location allowedLocation = location.clone();
            line = line.append(Component.text(" [TP]", NamedTextColor.AQUA)
                    .decorate(TextDecoration.BOLD)
                    .clickEvent(ClickEvent.callback(audience -> {
                        // Click callbacks receive an Audience, so a click from anything that is
                        // not a player does nothing.
                        if (!(audience instanceof Player target)) {
                            return;
                        }
                        // The mode is checked again on click because the link stays usable without
                        // limit and the player may have left creative or spectator since the list
                        // was shown.
                        GameMode gamemode = target.getGameMode();
                        if (gamemode == GameMode.CREATIVE || gamemode == GameMode.SPECTATOR) {
                            target.teleportAsync(allowedLocation);
                            target.playSound(target, Sound.ITEM_CHORUS_FRUIT_TELEPORT, SoundCategory.PLAYERS, 0.5F, 1);
                        } else {
                            target.sendMessage(Component.text("You must be in creative or spectator mode to teleport.", NamedTextColor.RED));
                        }

                    }, options -> options.uses(ClickCallback.UNLIMITED_USES))));
        }
        // Looted takes precedence: a corpse that is both looted and latest shows only Looted.
        if (looted) {
            line = line.append(Component.text(" Looted", NamedTextColor.RED).decorate(TextDecoration.BOLD));
        } else if (latest) {
            line = line.append(Component.text(" (Latest)", NamedTextColor.LIGHT_PURPLE).decorate(TextDecoration.BOLD));
        }

        long createdAt = this.corpseManager.getCreatedAt(corpse);
        // Age is floored to whole minutes, e.g. 150000 ms gives 2; a creation time far enough
        // ahead of the clock gives a negative result, which is clamped to 0.
        long ageMinutes = Math.max(0L, (System.currentTimeMillis() - createdAt) / 60000L);
        Component secondLine = Component.text("Created " + ageMinutes + " minute(s) ago", NamedTextColor.GREEN)
                .decorate(TextDecoration.BOLD);
        long remainingMillis = this.corpseManager.getRemainingMillis(corpse);
        if (remainingMillis > 0L) {
            // Remaining time is rounded up, e.g. 60001 ms gives 2 and 60000 ms gives 1, so a
            // corpse with any time left never shows 0 minutes.
            long despawnMinutes = Math.max(0L, (remainingMillis + 59999L) / 60000L);
            secondLine = secondLine.append(Component.text(" Despawns in " + despawnMinutes + " minute(s)", NamedTextColor.RED));
        }
        if (isZombie) {
            secondLine = secondLine.append(Component.text("  Zombified", NamedTextColor.DARK_RED).decorate(TextDecoration.BOLD));
        }

        return line.append(Component.newline()).append(secondLine);
    }

    /**
     * Prefers the owner's account name; without an owner UUID it falls back to the entity's custom
     * name as plain text, and when that name is also missing or unknown it shows a question mark.
     */
    private String ownerName(Entity corpse) {
        UUID ownerId = this.corpseManager.getOwnerId(corpse);
        if (ownerId == null) {
            return corpse.customName() == null ? "?" : PlainTextComponentSerializer.plainText().serialize(corpse.customName());
        }
        String name = Bukkit.getOfflinePlayer(ownerId).getName();
        return name == null ? "?" : name;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Matches on a case-insensitive prefix, e.g. RE or an empty argument both yield reload; a
        // second argument yields nothing.
        if (command.getName().equalsIgnoreCase("bribevia") && args.length == 1 && "reload".startsWith(args[0].toLowerCase())) {
            completions.add("reload");
        }
        return completions;
    }

    /**
     * A missing world or any environment besides the three listed, such as a custom one, prints
     * unknown in angle brackets.
     */
    private String formatDimension(World world) {
        if (world == null) {
            return "<unknown>";
        }
        return switch (world.getEnvironment()) {
            case NORMAL -> "overworld";
            case NETHER -> "nether";
            case THE_END -> "end";
            default -> "<unknown>";
        };
    }
}
