// Stand-in replacement for the outside services (TorteRa, MCTiers and PvPTiers tier lists, mc-heads.net
// skin renders), answering from data files on the class path. It is not part of the mod.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** An HTTPS server for the four hosts, reached by the JDK HttpClient through a loopback CONNECT proxy. */
public final class TierServers {

    private static final Gson GSON = new Gson();
    private static final String TORTERA = "api.tierhub.example";
    /** Per host, a GET's "raw path?raw query", with the player name as group 1. */
    private static final Map<String, Pattern> ROUTES = Map.of(
            TORTERA, Pattern.compile("^/v2/users\\?(?:.*&)?nickname=([^&]*)"),
            "mctiers.com", Pattern.compile("^/api/v2/profile/by-name/([^/]+)\\?"),
            "pvptiers.com", Pattern.compile("^/api/search_profile/([^/]+)\\?"),
            "mc-heads.net", Pattern.compile("^/body/([^/]+)/100\\.png\\?"));
    /** Per host, the players by lower-cased name. */
    private static final Map<String, Map<String, JsonObject>> LISTS = new HashMap<>();
    private static byte[] skinPng;
    private static boolean started;

    private TierServers() {
    }

    public static synchronized void start() {
        if (started) return;
        try {
            LISTS.put(TORTERA, load("tortera.json", "nickname"));
            LISTS.put("mctiers.com", load("mctiers.json", "name"));
            LISTS.put("pvptiers.com", load("pvptiers.json", "name"));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Every known player gets this same blank, fully transparent 50 by 120 image, where
            // mc-heads.net renders the player's actual skin.
            ImageIO.write(new BufferedImage(50, 120, BufferedImage.TYPE_INT_ARGB), "png", png);
            skinPng = png.toByteArray();

            Path p12 = Files.createTempFile("standin", ".p12");
            p12.toFile().deleteOnExit();
            try (InputStream in = resource("standin.p12")) {
                Files.write(p12, in.readAllBytes());
            }
            // Set before any SSL context exists, so the default trust managers read them.
            System.setProperty("javax.net.ssl.trustStore", p12.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            char[] password = "standin".toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(p12.toFile(), password), password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r, "standin-https")));
            https.createContext("/", TierServers::handle);
            ServerSocket proxy = new ServerSocket(0, 50, loopback);
            daemon(() -> {
                // Started here so its dispatcher thread inherits the daemon flag; it is bound already.
                https.start();
                try {
                    while (true) {
                        Socket client = proxy.accept();
                        daemon(() -> tunnel(client, https.getAddress().getPort()), "standin-tunnel").start();
                    }
                } catch (IOException ignored) {
                }
            }, "standin-proxy").start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in tier servers failed to start", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "").split(":")[0]
                    .toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            Pattern route = ROUTES.get(host);
            Matcher m = route == null ? null
                    : route.matcher(path + "?" + Objects.toString(ex.getRequestURI().getRawQuery(), ""));
            String name = ex.getRequestMethod().equals("GET") && m != null && m.find()
                    ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT) : null;
            Object json = name == null ? null : LISTS.getOrDefault(host, Map.of()).get(name);
            if (host.equals(TORTERA) && ex.getRequestMethod().equals("POST") && path.equals("/v2/users/bulk")) {
                json = bulk(ex.getRequestBody());
            }
            boolean skin = host.equals("mc-heads.net") && name != null
                    && LISTS.values().stream().anyMatch(list -> list.containsKey(name));
            byte[] body = skin ? skinPng : json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
            if (body == null) {
                // Requests outside the routes above get a 404 with no body, though the real
                // services answer many more paths than these.
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", skin ? "image/png" : "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /**
     * The TorteRa users found for a JSON array of at most 50 names (the API's limit), or null (404)
     * if the body is not one.
     */
    private static JsonArray bulk(InputStream in) {
        try {
            JsonArray found = new JsonArray();
            String[] names = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), String[].class);
            if (names.length > 50) return null;
            for (String name : names) {
                JsonObject user = LISTS.get(TORTERA).get(Objects.toString(name).toLowerCase(Locale.ROOT));
                if (user != null && !found.contains(user)) found.add(user);
            }
            return found;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads the CONNECT request byte by byte, so none of the TLS data after it is taken, then pipes. */
    private static void tunnel(Socket client, int httpsPort) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.length() < 8192 && head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            String[] line = head.toString().split("\r\n")[0].split(" ");
            boolean ok = line.length == 3 && line[0].equals("CONNECT")
                    && ROUTES.containsKey(line[1].split(":")[0].toLowerCase(Locale.ROOT));
            client.getOutputStream().write((ok ? "HTTP/1.1 200 Connection Established\r\n\r\n"
                    : "HTTP/1.1 403 Forbidden\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!ok) return;
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                daemon(() -> pipe(in, server), "standin-tunnel-up").start();
                pipe(server.getInputStream(), client);
            }
        } catch (IOException ignored) {
        }
    }

    /** Copies until end of stream, then half-closes the other side; on errors the sockets get closed. */
    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static Map<String, JsonObject> load(String file, String nameKey) throws IOException {
        Map<String, JsonObject> players = new HashMap<>();
        // Gson reads leniently, so the data files may start with a comment.
        try (InputStreamReader reader = new InputStreamReader(resource(file), StandardCharsets.UTF_8)) {
            for (JsonObject player : GSON.fromJson(reader, JsonObject[].class)) {
                players.put(player.get(nameKey).getAsString().toLowerCase(Locale.ROOT), player);
            }
        }
        return players;
    }

    private static InputStream resource(String name) {
        return Objects.requireNonNull(TierServers.class.getResourceAsStream("/standin/" + name), name);
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}
