/*
 * Forwards every chunk load to the CorpseManager during the event itself, without the next-tick
 * delay and checks the plugin's own handler adds.
 */
package dev.bribevia.template;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public final class CorpseChunkListener implements Listener {
    private final CorpseManager corpseManager;

    public CorpseChunkListener(CorpseManager corpseManager) {
        this.corpseManager = corpseManager;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        this.corpseManager.updateCorpsesInChunk(event.getChunk());
    }
}
