/*
 * Looks up one player's profile from a remote tier service over HTTP and turns the JSON reply into
 * a PlayerTier. fetchByNickname builds and sends the GET request, then hands a 200 body to
 * parseProfile. parseProfile reads the top-level fields and walks the rankings object through
 * SLUG_TO_MODE and toTier. optString and optInt turn absent or JSON-null fields into null. Every
 * failure, from an unexpected status to a network or parse exception, ends as an empty Optional
 * rather than a thrown exception, so callers only check for presence.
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

public final class McTiersProvider implements TierProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("elite-tiertagger");

    private static final String BASE_URL = "https://mctiers.com/api/v2";
    private static final String QUERY = "?tests=null&badges=null";
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    /**
     * Keys are the ranking names used in the reply's rankings object. A ranking whose key is not
     * listed here is skipped, so a new mode needs its key added here.
     */
    private static final Map<String, GameMode> SLUG_TO_MODE = Map.of(
            "uhc", GameMode.UHC,
            "axe", GameMode.AXE,
            "sword", GameMode.SWORD,
            "pot", GameMode.DIAMOND_POT,
            "nethop", GameMode.NETHERITE_POT,
            "smp", GameMode.SMP,
            "mace", GameMode.MACE,
            "vanilla", GameMode.VANILLA
    );

    private final HttpClient httpClient;
    private final Gson gson;

    public McTiersProvider(HttpClient httpClient, Gson gson) {
        this.httpClient = httpClient;
        this.gson = gson;
    }

    @Override
    public TierListSource source() { return TierListSource.MCTIERS; }

    @Override
    public Optional<PlayerTier> fetchByNickname(String nickname) {
        try {
            // The nickname is URL-encoded as UTF-8 so spaces and reserved characters cannot break
            // the path. The fixed query string is appended to every request.
            String url = BASE_URL + "/profile/by-name/"
                    + URLEncoder.encode(nickname, StandardCharsets.UTF_8) + QUERY;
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
            // A 404 is read as an unknown player and returns empty without logging. Any other
            // non-200 status is logged and also returns empty.
            if (response.statusCode() != 404) {
                LOGGER.warn("MCTiers lookup for {} returned HTTP {}", nickname, response.statusCode());
            }
            return Optional.empty();
        } catch (Exception e) {
            LOGGER.warn("MCTiers lookup failed for {}: {}", nickname, e.toString());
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
            // If rankings is present but is not an object, or any field has the wrong type, the
            // exception is caught below. In that case the whole profile is discarded, not just the
            // bad entry.
            JsonObject rankings = json.getAsJsonObject("rankings");
            if (rankings != null) {
                for (Map.Entry<String, JsonElement> e : rankings.entrySet()) {
                    GameMode mode = SLUG_TO_MODE.get(e.getKey());
                    if (mode == null || !e.getValue().isJsonObject()) continue;
                    JsonObject r = e.getValue().getAsJsonObject();
                    // A ranking with no current tier is dropped, but a missing peak only leaves
                    // peak null.
                    Tier tier = toTier(optInt(r, "tier"), optInt(r, "pos"));
                    if (tier == null) continue;
                    Tier peak = toTier(optInt(r, "peak_tier"), optInt(r, "peak_pos"));
                    // retired is false unless the field is present, non-null and true.
                    boolean retired = r.has("retired") && !r.get("retired").isJsonNull()
                            && r.get("retired").getAsBoolean();
                    entries.add(new PlayerTier.TierEntry(retired, mode, tier, peak));
                }
            }
            // This source supplies no country, so that slot is null.
            return Optional.of(new PlayerTier(nickname, uuid, region, null, points, overall, entries));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    // Position 0 is the high half of a tier, anything else the low half
    private static Tier toTier(Integer tierNum, Integer pos) {
        // If either number is missing, the result is null, which callers treat as no tier.
        // Otherwise tier 3 at pos 0 becomes "HT3" and at pos 1 becomes "LT3" before Tier.byName
        // resolves it.
        if (tierNum == null || pos == null) return null;
        String name = (pos == 0 ? "HT" : "LT") + tierNum;
        return Tier.byName(name);
    }

    private static String optString(JsonObject json, String key) {
        // A missing key and a JSON null both give null. A non-primitive value can make getAsString
        // throw, and the caller's try turns that into an empty profile.
        JsonElement el = json.get(key);
        return (el != null && !el.isJsonNull()) ? el.getAsString() : null;
    }

    private static Integer optInt(JsonObject json, String key) {
        JsonElement el = json.get(key);
        return (el != null && !el.isJsonNull()) ? el.getAsInt() : null;
    }
}
