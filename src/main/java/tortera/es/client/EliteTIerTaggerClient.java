package tortera.es.client;

import tortera.es.client.config.TierTagConfig;
import tortera.es.client.nametag.NameTagManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Mod entry point — initializes all subsystems in order.
 *
 * <p>Initialization order:
 * <ol>
 *   <li>{@link TierManager} — creates and stores singleton instance.</li>
 *   <li>{@link TierTagConfig#load()} — loads persisted config from disk.</li>
 *   <li>{@link ModKeybinds#register()} — registers keybindings and tick handler.</li>
 *   <li>{@link #registerEvents()} — hooks server join for prefetch.</li>
 * </ol>
 */
public class EliteTIerTaggerClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The constructor stores itself as the singleton, so no variable is needed. It must run
        // before anything calls TierManager.getInstance().
        new TierManager();
        TierTagConfig.load();
        ModKeybinds.register();
        registerEvents();
    }

    private void registerEvents() {
        // Prefetch tiers for all online players 2 seconds after joining a server
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Runs after two seconds on the common async pool, not the client thread. The player
            // may have left by then, hence the connection check.
            CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> {
                if (client.getConnection() == null) return;

                // Null or empty names are dropped, and no fetch is requested when none remain.
                List<String> nicknames = client.getConnection().getOnlinePlayers().stream()
                        .map(p -> p.getProfile().name())
                        .filter(n -> n != null && !n.isEmpty())
                        .toList();

                if (!nicknames.isEmpty()) {
                    NameTagManager.requestBulkFetch(nicknames);
                }
            });
        });
    }
}
