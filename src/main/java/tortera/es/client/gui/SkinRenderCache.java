package tortera.es.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches + caches full-body render images of player skins for the compare screen.
 *
 * <p>Downloads a rendered PNG off-thread (mc-heads.net), uploads it as a {@link DynamicTexture},
 * and registers it with the texture manager. A failed/absent fetch (or a not-yet-loaded image)
 * yields {@code null} from {@link #get}.
 */
public final class SkinRenderCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("elite-tiertagger");
    private static final String RENDER_URL = "https://mc-heads.net/body/%s/100.png";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    private static final AtomicInteger TEXTURE_SEQ = new AtomicInteger();
    /**
     * Both maps are keyed by the lowercased nickname. They are concurrent because HTTP callbacks
     * run off the render thread.
     */
    private static final Map<String, Render> CACHE = new ConcurrentHashMap<>();
    /**
     * This marks names with a fetch in flight, so each name is downloaded at most once at a time.
     */
    private static final Map<String, Boolean> PENDING = new ConcurrentHashMap<>();

    private SkinRenderCache() {
    }

    /** A cached render: the GPU texture plus its source pixel dimensions for aspect-preserving blit. */
    public record Render(Identifier id, int width, int height) {
    }

    /** Render for the player, or {@code null} if not loaded yet. */
    public static Render get(String nickname) {
        if (nickname == null) {
            return null;
        }
        return CACHE.get(nickname.toLowerCase());
    }

    /** Ensures the render is fetched (downloaded once, then kept in the cache). */
    public static void request(String nickname) {
        if (nickname == null || nickname.isEmpty()) {
            return;
        }
        String key = nickname.toLowerCase();
        // putIfAbsent is atomic, so only the first caller for a key proceeds to send.
        if (CACHE.containsKey(key) || PENDING.putIfAbsent(key, true) != null) {
            return;
        }

        HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(String.format(RENDER_URL,
                        URLEncoder.encode(nickname, StandardCharsets.UTF_8))))
                .timeout(TIMEOUT)
                .header("User-Agent", "EliteTierTagger (+https://mod.example)")
                .GET()
                .build();

        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).thenAccept(resp -> {
            // A non-200 reply clears the pending mark so a later request can retry. A 404 is not
            // logged.
            if (resp.statusCode() != 200) {
                if (resp.statusCode() != 404) {
                    LOGGER.warn("Skin render fetch for {} returned HTTP {}", key, resp.statusCode());
                }
                PENDING.remove(key);
                return;
            }
            // Decode + register on the render thread (texture registration touches the GPU).
            Minecraft.getInstance().execute(() -> upload(key, resp.body()));
        }).exceptionally(e -> {
            // Network errors and timeouts land here and also clear the pending mark.
            LOGGER.warn("Skin render fetch failed for {}: {}", nickname, e.getMessage());
            PENDING.remove(key);
            return null;
        });
    }

    private static void upload(String key, byte[] bytes) {
        try {
            NativeImage image = NativeImage.read(bytes);
            DynamicTexture texture = new DynamicTexture(() -> "es-skin-" + key, image);
            // A fresh sequence number per upload means an evicted and re-fetched render never
            // reuses an id.
            Identifier id = Identifier.tryBuild("elite-tiertagger",
                    "skin_render_" + TEXTURE_SEQ.incrementAndGet());
            Minecraft.getInstance().getTextureManager().register(id, texture);
            CACHE.put(key, new Render(id, image.getWidth(), image.getHeight()));
        } catch (Exception e) {
            LOGGER.warn("Skin render decode failed for {}: {}", key, e.getMessage());
        } finally {
            // Pending is cleared even when decoding fails, so a later request retries.
            PENDING.remove(key);
        }
    }

    /**
     * Drops the cached render so the next {@link #request} downloads it again. The old texture
     * is released.
     */
    public static void evict(String nickname) {
        if (nickname != null) {
            Render old = CACHE.remove(nickname.toLowerCase());
            if (old != null) {
                Minecraft.getInstance().getTextureManager().release(old.id());
            }
        }
    }

    /** Drops every cached render and releases its texture. */
    public static void clear() {
        CACHE.values().forEach(r -> Minecraft.getInstance().getTextureManager().release(r.id()));
        CACHE.clear();
    }
}
