/*
 * Turns JSON replies from the TorteRa list into PlayerTier objects. fetchByNickname yields at most
 * one user. fetchBulk splits names into slices of at most MAX_BULK, and fetchChunk sends each
 * slice and parses every returned user with the same parseUser used for single lookups. Failures
 * are logged and reduced to empty results, so a bad reply costs only the name or slice it
 * concerned.
 */
package tortera.es.client.provider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up players on the TorteRa list. Single names go through a GET with a query parameter;
 * several names go through POST requests that carry a JSON array of names.
 */
public final class TorteRaProvider implements TierProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("elite-tiertagger");
    private static final String BASE_URL = "https://api.tierhub.example/v2/users";
    private static final String BULK_URL = BASE_URL + "/bulk";
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);
    /**
     * Upper limit on names per bulk request. fetchBulk splits any larger input into slices of this
     * size.
     */
    private static final int MAX_BULK = 50;

    private final HttpClient httpClient;
    private final Gson gson;

    public TorteRaProvider(HttpClient httpClient, Gson gson) {
        this.httpClient = httpClient;
        this.gson = gson;
    }

    @Override
    public TierListSource source() { return TierListSource.TORTERA; }

    @Override
    public Optional<PlayerTier> fetchByNickname(String nickname) {
        try {
            // The nickname goes into the nickname query parameter, URL-encoded as UTF-8.
            String url = BASE_URL + "?nickname=" + URLEncoder.encode(nickname, StandardCharsets.UTF_8);
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(REQUEST_TIMEOUT)
                    .header("User-Agent", USER_AGENT)
                    .GET()
                    .build();

            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                JsonObject json = gson.fromJson(response.body(), JsonObject.class);
                return parseUser(json);
            }
            // A 404 means the player was not found and is not logged. Other non-200 statuses are
            // logged, and both cases return empty.
            if (response.statusCode() != 404) {
                LOGGER.warn("TorteRa lookup for {} returned HTTP {}", nickname, response.statusCode());
            }
            return Optional.empty();
        } catch (Exception e) {
            // Timeouts, I/O errors, interruption and parse failures all end here as an empty
            // result.
            LOGGER.warn("TorteRa lookup failed for {}: {}", nickname, e.toString());
            return Optional.empty();
        }
    }

    @Override
    public List<PlayerTier> fetchBulk(Collection<String> nicknames) {
        // The copy gives index access for slicing. List.copyOf throws NullPointerException for a
        // null collection or a null name, and nothing here catches it.
        List<String> all = List.copyOf(nicknames);
        // Empty input returns at once, without sending a request.
        if (all.isEmpty()) return List.of();
        if (all.size() <= MAX_BULK) return fetchChunk(all);

        // Split into requests of at most MAX_BULK names each
        List<PlayerTier> result = new ArrayList<>();
        // For example, 120 names give slices 0–49, 50–99 and 100–119, which means three POSTs.
        // Results are appended in slice order, and a failed slice adds nothing while the others
        // still count.
        for (int i = 0; i < all.size(); i += MAX_BULK) {
            result.addAll(fetchChunk(all.subList(i, Math.min(i + MAX_BULK, all.size()))));
        }
        return result;
    }

    private List<PlayerTier> fetchChunk(List<String> nicknames) {
        try {
            JsonArray body = new JsonArray();
            // The request body is a JSON array of the raw name strings.
            nicknames.forEach(body::add);

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(BULK_URL))
                    .timeout(REQUEST_TIMEOUT)
                    .header("Content-Type", "application/json")
                    .header("User-Agent", USER_AGENT)
                    .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)))
                    .build();

            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Unlike the single lookup, this path logs every non-200 status, 404 included.
            if (response.statusCode() == 200) {
                JsonArray json = gson.fromJson(response.body(), JsonArray.class);
                List<PlayerTier> result = new ArrayList<>();
                for (JsonElement element : json) {
                    // getAsJsonObject runs outside parseUser's try. A non-object element therefore
                    // throws to the catch below and loses the whole slice, while a malformed user
                    // object drops only that user.
                    parseUser(element.getAsJsonObject()).ifPresent(result::add);
                }
                return result;
            }
            LOGGER.warn("TorteRa bulk lookup ({} names) returned HTTP {}", nicknames.size(), response.statusCode());
            return List.of();
        } catch (Exception e) {
            LOGGER.warn("TorteRa bulk lookup failed: {}", e.toString());
            return List.of();
        }
    }

    private Optional<PlayerTier> parseUser(JsonObject json) {
        try {
            // The nickname is required. If it is missing, the NullPointerException is caught below
            // and the user is dropped; the other top-level fields may be absent.
            String nickname = json.get("nickname").getAsString();
            String region = optString(json, "region");
            String country = optString(json, "country");
            Integer points = optInt(json, "points");
            Integer top = optInt(json, "top");

            List<PlayerTier.TierEntry> entries = new ArrayList<>();
            JsonArray tiersArray = json.getAsJsonArray("tiers");
            if (tiersArray != null) {
                for (JsonElement element : tiersArray) {
                    JsonObject tierObj = element.getAsJsonObject();
                    // Each tier entry must have isRetired, mode and tier, or the whole user is
                    // discarded. An unknown mode id or tier name only skips that one entry.
                    boolean isRetired = tierObj.get("isRetired").getAsBoolean();
                    int modeId = tierObj.get("mode").getAsInt();
                    String tierName = tierObj.get("tier").getAsString();
                    GameMode mode = GameMode.byId(modeId);
                    Tier tier = Tier.byName(tierName);
                    if (mode != null && tier != null) {
                        // This reply has no peak tier, so the three-argument TierEntry constructor
                        // is used.
                        entries.add(new PlayerTier.TierEntry(isRetired, mode, tier));
                    }
                }
            }
            // There is no uuid here. Country is filled, and top goes in the slot the other
            // providers fill with overall.
            return Optional.of(new PlayerTier(nickname, null, region, country, points, top, entries));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static String optString(JsonObject json, String key) {
        JsonElement el = json.get(key);
        return (el != null && !el.isJsonNull()) ? el.getAsString() : null;
    }

    private static Integer optInt(JsonObject json, String key) {
        JsonElement el = json.get(key);
        return (el != null && !el.isJsonNull()) ? el.getAsInt() : null;
    }
}
