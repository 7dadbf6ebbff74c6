/*
 * Checks that the loaded plug-in wrote plugins/BribeVia/config.yml, reads right-click looting as
 * enabled, has an executor for bribevia and a tab completer for corpsefinder, and holds exactly
 * one scheduled task. It then collects the plug-in logger's messages through a handler while the
 * plug-in is disabled, enabled and stopped with the server. It expects the three plug-in log lines
 * in that order and no pending task at the end.
 */
package dev.bribevia.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

/** Start and stop as the server loads the plug-in. */
class StartStopTest extends PluginTestBase {
    @Test
    void enablesWithConfigCommandsAndTaskAndStopCancelsIt() throws Exception {
        assertTrue(Files.isRegularFile(folder.resolve("plugins/BribeVia/config.yml")));
        assertTrue(plugin.getRuntimeConfig().canBeLootedFromRightClicking());
        assertNotNull(plugin.getCommand("bribevia").getExecutor());
        assertNotNull(plugin.getCommand("corpsefinder").getTabCompleter());
        assertEquals(1, server.getScheduler().getPendingTasks().size());

        List<String> logged = new ArrayList<>();
        // Only messages logged after this handler is added are collected, and only from the
        // plug-in's own logger, so the server's Enabling and Disabling lines on the Minecraft
        // logger never appear in logged.
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        server.disablePlugin(plugin);
        server.enablePlugin(plugin);
        // Stop disables the plug-in a second time, and disablePlugin cancels its tasks, so none
        // may be left pending afterwards.
        server.stop();
        assertEquals(List.of("[BribeVia] BribeVia disabled.", "[BribeVia] BribeVia enabled.", "[BribeVia] BribeVia disabled."), logged);
        assertTrue(server.getScheduler().getPendingTasks().isEmpty());
    }
}
