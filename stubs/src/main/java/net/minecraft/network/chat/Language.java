// Stand-in for Minecraft's language table (not the real class): en_us.json of "minecraft" and of
// every mod whose fabric.mod.json is on the class path, with %s arguments.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class Language {
    private static final Gson GSON = new Gson();
    private static Map<String, String> table;

    private Language() {
    }

    static String format(String key, Object... args) {
        String pattern = table().getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Component arguments are flattened to plain text, so their styles are lost;
            // Minecraft's translatable text keeps each argument as a styled part.
            plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        return String.format(pattern, plain);
    }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        table = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        load(loader, "minecraft");
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    load(loader, read(in).get("id").getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the language files", e);
        }
        return table;
    }

    private static void load(ClassLoader loader, String namespace) {
        try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) read(in).entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the language file of " + namespace, e);
        }
    }

    private static JsonObject read(InputStream in) {
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
    }
}
