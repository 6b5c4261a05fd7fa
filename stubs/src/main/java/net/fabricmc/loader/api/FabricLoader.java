// Stand-in for Fabric Loader (not the real class): the game directory (JVM property
// standin.gameDir, else the working directory) and the entrypoints of every fabric.mod.json on the
// class path, created through this class's loader.
package net.fabricmc.loader.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        List<T> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject mod = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                    JsonObject all = mod.getAsJsonObject("entrypoints");
                    if (all == null || !all.has(key)) continue;
                    for (JsonElement name : all.getAsJsonArray(key)) {
                        // Only plain class names are taken, not Fabric's object or
                        // method-reference entries.
                        Class<?> c = Class.forName(name.getAsString(), true, loader);
                        // A new instance is made on every call, whereas Fabric Loader makes each
                        // entrypoint once and hands back that same instance later.
                        entrypoints.add(type.cast(c.getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("cannot create the " + key + " entrypoints", e);
        }
        return entrypoints;
    }
}
