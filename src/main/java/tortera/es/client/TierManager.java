package tortera.es.client;

import com.google.gson.Gson;

import tortera.es.client.config.TierTagConfig;
import tortera.es.client.object.PlayerTier;
import tortera.es.client.provider.TorteRaProvider;
import tortera.es.client.provider.McTiersProvider;
import tortera.es.client.provider.PvpTiersProvider;
import tortera.es.client.provider.TierListSource;
import tortera.es.client.provider.TierProvider;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Singleton service that manages player tier data across multiple sources.
 *
 * <p>On construction, registers all {@link TierProvider} instances
 * (TorteRa, Minecraft Tiers, PvP Tiers). The active provider is selected
 * by {@link TierTagConfig#tierListSource}.
 *
 * <p>Features:
 * <ul>
 *   <li>Single player lookup</li>
 *   <li>Bulk fetch via provider-specific strategy</li>
 * </ul>
 *
 * <p>Singleton access via {@link #getInstance()} — created once in
 * {@link tortera.es.client.EliteTIerTaggerClient#onInitializeClient()}.
 */
public final class TierManager {

    /**
     * Assigned by the constructor, so getInstance() returns null until then.
     */
    private static TierManager instance;

    /**
     * Bounds only connection setup, not how long a whole request may take.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    /** Map of tier-list source to its provider implementation. */
    private final Map<TierListSource, TierProvider> providers;

    /**
     * Creates the manager and registers all providers.
     * Called once from the mod entry point.
     */
    public TierManager() {
        // A second construction would replace the singleton.
        instance = this;
        // One provider per source. Registering another provider for the same source replaces the
        // earlier one.
        this.providers = new EnumMap<>(TierListSource.class);

        // One client and one Gson are shared by all providers. NORMAL follows redirects except
        // from HTTPS to HTTP.
        HttpClient httpClient = HttpClient.newBuilder()
                .connectTimeout(CONNECT_TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        Gson gson = new Gson();

        register(new TorteRaProvider(httpClient, gson));
        register(new McTiersProvider(httpClient, gson));
        register(new PvpTiersProvider(httpClient, gson));
    }

    private void register(TierProvider provider) {
        providers.put(provider.source(), provider);
    }

    /**
     * Returns the currently selected provider based on config.
     *
     * @return the active {@link TierProvider}
     */
    public TierProvider getActiveProvider() {
        // Reads the config on each call, so a provider switch applies to the next fetch. A source
        // with no registered provider yields null here.
        return providers.get(TierTagConfig.get().tierListSource);
    }

    /**
     * Looks up a player across all game modes by nickname.
     * Uses the currently selected provider.
     *
     * @param nickname the Minecraft username
     * @return an {@link Optional} containing the tiers
     */
    public Optional<PlayerTier> fetchUserByNickname(String nickname) {
        return getActiveProvider().fetchByNickname(nickname);
    }

    /**
     * Overload that explicitly specifies which source to query.
     *
     * @param source   the tier list source to query
     * @param nickname the Minecraft username
     * @return an {@link Optional} containing the tiers
     */
    public Optional<PlayerTier> fetchUserByNickname(TierListSource source, String nickname) {
        // Ignores the configured source. A source with no registered provider gives null, and the
        // call then fails.
        return providers.get(source).fetchByNickname(nickname);
    }

    /**
     * Fetches tiers for multiple players using the provider-specific bulk strategy.
     *
     * @param nicknames collection of Minecraft usernames to look up
     * @return list of {@link PlayerTier} results
     */
    public List<PlayerTier> fetchUsersBulk(Collection<String> nicknames) {
        return getActiveProvider().fetchBulk(nicknames);
    }

    /**
     * Overload that explicitly specifies which source to query for bulk fetch.
     *
     * @param source    the tier list source to query
     * @param nicknames collection of Minecraft usernames to look up
     * @return list of {@link PlayerTier} results
     */
    public List<PlayerTier> fetchUsersBulk(TierListSource source, Collection<String> nicknames) {
        // Same lookup as above, so the same rule applies to unregistered sources.
        return providers.get(source).fetchBulk(nicknames);
    }

    /**
     * Returns the singleton instance. Only valid after construction (onInitializeClient).
     *
     * @return the TierManager instance
     */
    public static TierManager getInstance() {
        return instance;
    }
}
