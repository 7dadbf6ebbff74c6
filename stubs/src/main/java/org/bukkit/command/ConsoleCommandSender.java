// Part of the stand-in for Paper's API (stubs/), written from what the plug-in calls.
package org.bukkit.command;

import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** The server console: holds every permission and logs what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Logger.getLogger("Minecraft").info(message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants even permissions whose Bukkit default is false, which Bukkit denies operators
        // too.
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
