/*
 * Builds tier-tagged display names from the PlayerTier cache and fills that cache in the
 * background. A display call that misses the cache returns the name unchanged and queues the
 * nickname. Queued names are held for 200 ms, grouped by source and fetched asynchronously through
 * TierManager. Each result, or an empty PlayerTier when nothing matches, is cached so that a later
 * render can use it. PENDING, keyed by source and nickname, keeps one request in flight per player
 * across the batch, bulk and profile paths, and each path clears its keys in a finally block.
 */
package tortera.es.client.nametag;

import tortera.es.client.GameMode;
import tortera.es.client.TierManager;
import tortera.es.client.config.TierTagConfig;
import tortera.es.client.object.PlayerTier;
import tortera.es.client.provider.TierListSource;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameTagManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("elite-tiertagger");

    /**
     * If a source:nickname key is present, a fetch is already queued or running. The Boolean value
     * is never read.
     */
    private static final ConcurrentHashMap<String, Boolean> PENDING = new ConcurrentHashMap<>();

    private static final long PROFILE_TTL_MS = 60_000L;
    /**
     * Holds the finish time of the last full-profile fetch for each key, which requestProfile
     * compares against PROFILE_TTL_MS.
     */
    private static final ConcurrentHashMap<String, Long> PROFILE_FETCHED_AT = new ConcurrentHashMap<>();

    private record PendingFetch(TierListSource source, String nickname) {}
    private static final Set<PendingFetch> BATCH = ConcurrentHashMap.newKeySet();
    private static final AtomicBoolean FLUSH_SCHEDULED = new AtomicBoolean();
    private static final long BATCH_WINDOW_MS = 200;

    public static Component getDisplayNameWithTier(Player player, @NonNull Component original) {
        return getDisplayNameWithTier(player.getName().getString(), original);
    }

    public static Component getDisplayNameWithTier(String nickname, @NonNull Component original) {
        // The original name is returned unchanged when tagging is disabled, on a cache miss, when
        // the tier list is empty, or when there is no entry for the chosen mode.
        if (!TierTagConfig.get().enabled) return original;

        final TierListSource source = TierTagConfig.get().tierListSource;

        final PlayerTier playerTier = PlayerTier.getCached(source, nickname);
        if (playerTier == null) {
            // A miss only queues a fetch; the tag appears on a later call once the result has been
            // cached.
            requestFetch(nickname);
            return original;
        }

        final List<PlayerTier.TierEntry> tiers = playerTier.getTiers();
        if (tiers.isEmpty()) return original;

        final TierTagConfig.DisplayMode displayMode = TierTagConfig.get().displayMode;

        final PlayerTier.TierEntry entry;
        if (displayMode == TierTagConfig.DisplayMode.HIGHEST) {
            // HIGHEST takes the entry whose Tier has the lowest ordinal. Any other mode picks the
            // first entry for that game mode.
            entry = playerTier.getHighestTier().orElse(null);
        } else {
            final GameMode mode = displayMode.toGameMode();
            entry = playerTier.getTierForMode(mode).orElse(null);
        }

        if (entry == null) return original;

        String tierDisplay = entry.tier().getDisplayName().toUpperCase();
        // A tier whose display name is x is shown as X, or as RX when the entry is retired.
        if (entry.isRetired()) tierDisplay = "R" + tierDisplay;
        final String icon = entry.mode() != null ? entry.mode().getSymbol() : "";
        final TextColor tierColor = TextColor.fromRgb(entry.tier().getRgb());

        final MutableComponent tierTag = Component.literal(icon + " ")
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal(tierDisplay).withStyle(Style.EMPTY.withColor(tierColor)));

        tierTag.append(Component.literal(" | ").withStyle(ChatFormatting.GRAY));
        // The output reads: icon, a space, the tier in its own colour, a grey separator, then a
        // copy of the name, so the caller's component is not appended as a sibling. With no mode,
        // the output starts with a bare space.
        return tierTag.append(original.copy());
    }

    /**
     * Fetch tier info for a set of players at once, skipping those already cached or pending.
     */
    public static void requestBulkFetch(Collection<String> nicknames) {
        final TierListSource source = TierTagConfig.get().tierListSource;
        // The filter marks each uncached name as pending as it passes. Cached names short-circuit
        // before putIfAbsent. A name repeated in the input, or one already in flight, fails
        // putIfAbsent and is dropped.
        final List<String> uncached = nicknames.stream()
                .filter(n -> !PlayerTier.isCached(source, n) && PENDING.putIfAbsent(NameTagManager.pendingKey(source, n), true) == null)
                .toList();
        if (uncached.isEmpty()) return;
        CompletableFuture.runAsync(() -> fetchAndCache(source, uncached));
    }

    public static void requestProfile(String nickname) {
        final TierListSource source = TierTagConfig.get().tierListSource;
        final Long fetchedAt = PROFILE_FETCHED_AT.get(pendingKey(source, nickname));
        // Skips the fetch only when the last one finished under 60 s ago and the entry is still
        // cached. For example, a fetch 30000 ms ago is skipped, while one 60000 ms ago triggers a
        // refetch.
        if (fetchedAt != null && System.currentTimeMillis() - fetchedAt < PROFILE_TTL_MS && PlayerTier.isCached(source, nickname)) return;
        requestFullProfile(source, nickname);
    }

    public static void refreshProfile(String nickname) {
        final TierListSource source = TierTagConfig.get().tierListSource;
        // Evicting shows the untagged name until the new profile arrives. Dropping the timestamp
        // stops requestProfile from skipping the refetch.
        PlayerTier.evict(source, nickname);
        PROFILE_FETCHED_AT.remove(pendingKey(source, nickname));
        requestFullProfile(source, nickname);
    }

    private static void requestFullProfile(TierListSource source, String nickname) {
        // Shares PENDING with the batch path, so this request is dropped while any other fetch for
        // the same name is running.
        if (PENDING.putIfAbsent(pendingKey(source, nickname), true) != null) return;
        CompletableFuture.runAsync(() -> {
            try {
                TierManager.getInstance().fetchUserByNickname(source, nickname).ifPresentOrElse(pt -> {
                    PlayerTier.cache(source, nickname, pt);
                    LOGGER.info("Cached profile ({}) for {}", source, nickname);
                }, () -> {
                    // A missing profile is cached as empty only when nothing is cached yet, so
                    // existing tier data from a bulk fetch is kept.
                    if (!PlayerTier.isCached(source, nickname)) {
                        PlayerTier.cache(source, nickname, new PlayerTier(nickname, List.of()));
                    }
                });
                // The timestamp is recorded even when no profile was found. If the fetch throws,
                // no timestamp is stored and finally still clears the key.
                PROFILE_FETCHED_AT.put(pendingKey(source, nickname), System.currentTimeMillis());
            } finally {
                PENDING.remove(pendingKey(source, nickname));
            }
        });
    }

    private static void requestFetch(String nickname) {
        final TierListSource source = TierTagConfig.get().tierListSource;
        if (PENDING.putIfAbsent(pendingKey(source, nickname), true) != null) return;
        BATCH.add(new PendingFetch(source, nickname));
        // Only the caller that flips the flag from false schedules the flush, which runs after
        // BATCH_WINDOW_MS on the default async executor.
        if (FLUSH_SCHEDULED.compareAndSet(false, true)) {
            CompletableFuture.delayedExecutor(BATCH_WINDOW_MS, TimeUnit.MILLISECONDS).execute(NameTagManager::flushBatch);
        }
    }

    private static void flushBatch() {
        // The flag is cleared before the snapshot, so names added during a flush schedule a new
        // timer instead of being left waiting.
        FLUSH_SCHEDULED.set(false);
        final List<PendingFetch> snapshot = List.copyOf(BATCH);
        if (snapshot.isEmpty()) return;
        // Removing only the snapshotted items keeps anything added after the copy for the next
        // flush.
        snapshot.forEach(BATCH::remove);

        final Map<TierListSource, List<String>> bySource = snapshot.stream()
                .collect(Collectors.groupingBy(
                        PendingFetch::source,
                        Collectors.mapping(PendingFetch::nickname, Collectors.toList())));

        // Each source is fetched on its own, so one that throws does not stop the others.
        bySource.forEach((source, names) -> CompletableFuture.runAsync(() -> fetchAndCache(source, names)));
    }

    private static void fetchAndCache(TierListSource source, List<String> nicknames) {
        try {
            final List<PlayerTier> results = TierManager.getInstance().fetchUsersBulk(source, nicknames);
            for (final String nickname : nicknames) {
                PlayerTier match = results.stream()
                        .filter(pt -> nickname.equalsIgnoreCase(pt.getNickname()))
                        .findFirst()
                        .orElse(null);
                // When exactly one name was requested and one result came back, that result is
                // accepted even if its nickname differs.
                if (match == null && nicknames.size() == 1 && results.size() == 1) match = results.get(0);
                if (match != null) {
                    PlayerTier.cache(source, nickname, match);
                    LOGGER.info("Cached tier ({}) for {}", source, nickname);
                } else {
                    // Unmatched names are cached as empty, so display calls stop queuing them
                    // until the entry is evicted.
                    PlayerTier.cache(source, nickname, new PlayerTier(nickname, List.of()));
                }
            }
        } finally {
            // This runs even if fetchUsersBulk throws. In that case nothing is cached, so the next
            // display call queues those names again.
            nicknames.forEach(n -> PENDING.remove(pendingKey(source, n)));
        }
    }

    private static String pendingKey(TierListSource source, String nickname) {
        // Uses the same format as PlayerTier's cache key and is case-sensitive, so Steve and steve
        // are tracked separately.
        return source.name() + ':' + nickname;
    }
}
