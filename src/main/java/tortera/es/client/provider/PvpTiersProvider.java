/*
 * Queries a second remote tier service for a single player's profile and maps its JSON onto
 * PlayerTier. fetchByNickname sends the GET and passes a 200 body to parseProfile. parseProfile
 * reads nullable top-level fields and converts each recognised ranking through SLUG_TO_MODE and
 * toTier. Unknown players, bad statuses and exceptions all come back as an empty Optional, with
 * only non-404 problems logged.
 */
package tortera.es.client.provider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tortera.es.client.GameMode;
import tortera.es.client.Tier;
import tortera.es.client.object.PlayerTier;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PvpTiersProvider implements TierProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("elite-tiertagger");

    private static final String BASE_URL = "https://pvptiers.com/api/search_profile/";
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    /**
     * Maps this service's ranking keys to game modes. Its keys differ from the other service's,
     * for example "neth_pot", and "crystal" maps to VANILLA. Keys not listed here are ignored
     * during parsing.
     */
    private static final Map<String, GameMode> SLUG_TO_MODE = Map.of(
            "uhc", GameMode.UHC,
            "axe", GameMode.AXE,
            "sword", GameMode.SWORD,
            "pot", GameMode.DIAMOND_POT,
            "neth_pot", GameMode.NETHERITE_POT,
            "smp", GameMode.SMP,
            "mace", GameMode.MACE,
            "crystal", GameMode.VANILLA
    );

    private final HttpClient httpClient;
    private final Gson gson;

    public PvpTiersProvider(HttpClient httpClient, Gson gson) {
        this.httpClient = httpClient;
        this.gson = gson;
    }

    @Override
    public TierListSource source() { return TierListSource.PVPTIERS; }

    @Override
    public Optional<PlayerTier> fetchByNickname(String nickname) {
        try {
            // The encoded nickname forms the last path segment directly, and no query string
            // follows it.
            String url = BASE_URL + URLEncoder.encode(nickname, StandardCharsets.UTF_8);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(REQUEST_TIMEOUT)
                    .header("User-Agent", USER_AGENT)
                    .GET()
                    .build();

            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                JsonObject json = gson.fromJson(response.body(), JsonObject.class);
                return parseProfile(json);
            }
            // A 404 means the name is unknown and is not worth a warning. Other non-200 codes are
            // logged, and both cases return empty.
            if (response.statusCode() != 404) {
                LOGGER.warn("PvPTiers lookup for {} returned HTTP {}", nickname, response.statusCode());
            }
            return Optional.empty();
        } catch (Exception e) {
            // Any exception, whether from timeout, I/O, interruption or JSON parsing, is logged
            // with its message and reduced to an empty result.
            LOGGER.warn("PvPTiers lookup failed for {}: {}", nickname, e.toString());
            return Optional.empty();
        }
    }

    private Optional<PlayerTier> parseProfile(JsonObject json) {
        try {
            String nickname = optString(json, "name");
            String uuid = optString(json, "uuid");
            String region = optString(json, "region");
            Integer points = optInt(json, "points");
            Integer overall = optInt(json, "overall");

            List<PlayerTier.TierEntry> entries = new ArrayList<>();
            // A rankings value that is not an object, or a field of the wrong type, throws. The
            // catch below then drops the entire profile.
            JsonObject rankings = json.getAsJsonObject("rankings");
            if (rankings != null) {
                for (Map.Entry<String, JsonElement> e : rankings.entrySet()) {
                    GameMode mode = SLUG_TO_MODE.get(e.getKey());
                    // Rankings under unrecognised keys, or whose value is not an object, are
                    // skipped without error.
                    if (mode == null || !e.getValue().isJsonObject()) continue;
                    JsonObject r = e.getValue().getAsJsonObject();
                    Tier tier = toTier(optInt(r, "tier"), optInt(r, "pos"));
                    // Entries without both tier and pos are left out. A missing peak is allowed
                    // and stays null.
                    if (tier == null) continue;
                    Tier peak = toTier(optInt(r, "peak_tier"), optInt(r, "peak_pos"));
                    // Only an explicit true marks the entry as retired. A missing or null field
                    // counts as false.
                    boolean retired = r.has("retired") && !r.get("retired").isJsonNull()
                            && r.get("retired").getAsBoolean();
                    entries.add(new PlayerTier.TierEntry(retired, mode, tier, peak));
                }
            }
            // The country argument is null because this reply carries none.
            return Optional.of(new PlayerTier(nickname, uuid, region, null, points, overall, entries));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    // Position 0 is the high half of a tier, anything else the low half
    private static Tier toTier(Integer tierNum, Integer pos) {
        // If either number is null, the result is null. Otherwise tier 2 with pos 0 becomes "HT2"
        // and with pos 4 becomes "LT2", and the string goes to Tier.byName.
        if (tierNum == null || pos == null) return null;
        String name = (pos == 0 ? "HT" : "LT") + tierNum;
        return Tier.byName(name);
    }

    private static String optString(JsonObject json, String key) {
        // Returns null for an absent key or a JSON null, so callers can pass the result straight
        // into the PlayerTier constructor.
        JsonElement el = json.get(key);
        return (el != null && !el.isJsonNull()) ? el.getAsString() : null;
    }

    private static Integer optInt(JsonObject json, String key) {
        // Same null rule as optString. A non-numeric value throws here, and parseProfile's catch
        // handles it.
        JsonElement el = json.get(key);
        return (el != null && !el.isJsonNull()) ? el.getAsInt() : null;
    }
}
