/*
 * Holds one player's tier entries and profile fields as an immutable value. It also keeps a static
 * cache of these values, keyed by source name and nickname, which NameTagManager fills and reads.
 * Entries in that cache have no expiry here; they leave only through evict or clearCache.
 */
package tortera.es.client.object;

import tortera.es.client.GameMode;
import tortera.es.client.Tier;
import tortera.es.client.provider.TierListSource;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerTier {

    private static final ConcurrentHashMap<String, PlayerTier> CACHE = new ConcurrentHashMap<>();

    private final String nickname;
    private final String uuid;
    private final String region;
    private final String country;
    private final Integer points;
    private final Integer overallRank;
    private final List<TierEntry> tiers;

    public PlayerTier(String nickname, List<TierEntry> tiers) {
        // Builds a record with only the name and tiers, leaving the profile fields null, as used
        // for empty placeholder entries.
        this(nickname, null, null, null, null, null, tiers);
    }

    public PlayerTier(String nickname, String uuid, String region, String country, Integer points, Integer overallRank, List<TierEntry> tiers) {
        this.nickname = nickname;
        this.uuid = uuid;
        this.region = region;
        this.country = country;
        this.points = points;
        this.overallRank = overallRank;
        // List.copyOf takes a snapshot and throws on a null list or a null element, so callers
        // must pass non-null entries.
        this.tiers = List.copyOf(tiers);
    }

    private static String cacheKey(TierListSource source, String nickname) {
        return source.name() + ':' + nickname;
    }

    public static void cache(TierListSource source, String nickname, PlayerTier playerTier) {
        // Replaces any existing entry stored under the same key.
        CACHE.put(cacheKey(source, nickname), playerTier);
    }

    public static PlayerTier getCached(TierListSource source, String nickname) {
        return CACHE.get(cacheKey(source, nickname));
    }

    public static boolean isCached(TierListSource source, String nickname) {
        return CACHE.containsKey(cacheKey(source, nickname));
    }

    public static void evict(TierListSource source, String nickname) {
        CACHE.remove(cacheKey(source, nickname));
    }

    public static void clearCache() {
        CACHE.clear();
    }

    public String getNickname() { return nickname; }
    public String getUuid() { return uuid; }
    public String getRegion() { return region; }
    public String getCountry() { return country; }
    public Integer getPoints() { return points; }
    public Integer getOverallRank() { return overallRank; }
    public List<TierEntry> getTiers() { return Collections.unmodifiableList(tiers); }

    public Optional<TierEntry> getTierForMode(GameMode mode) {
        // Returns the first entry whose mode is identical to the argument, or an empty Optional if
        // none matches.
        return tiers.stream().filter(e -> e.mode() == mode).findFirst();
    }

    public Optional<TierEntry> getHighestTier() {
        // Treats the lowest Tier ordinal as the highest tier. An empty list gives an empty
        // Optional.
        return tiers.stream().min((a, b) -> Integer.compare(a.tier().ordinal(), b.tier().ordinal()));
    }

    /**
     * The three-argument constructor leaves peakTier null.
     */
    public record TierEntry(boolean isRetired, GameMode mode, Tier tier, Tier peakTier) {
        public TierEntry(boolean isRetired, GameMode mode, Tier tier) {
            this(isRetired, mode, tier, null);
        }
    }
}
