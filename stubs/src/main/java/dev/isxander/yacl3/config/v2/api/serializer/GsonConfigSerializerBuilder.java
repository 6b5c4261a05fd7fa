// Stand-in for YACL's GsonConfigSerializerBuilder (not the real class): the @SerialEntry fields as
// one JSON object in a file; enums by name, colours as "#RRGGBB" ("#AARRGGBB" when not opaque).
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.ConfigSerializer;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

public final class GsonConfigSerializerBuilder<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .registerTypeHierarchyAdapter(Color.class, new TypeAdapter<Color>() {
                @Override
                public void write(JsonWriter out, Color c) throws IOException {
                    // Colours are written as hex strings in this stub; YACL's own Gson serializer
                    // stores a colour as its ARGB int. That is why hand-written "#RRGGBB" values
                    // load here.
                    out.value(c.getAlpha() == 255 ? String.format("#%06X", c.getRGB() & 0xFFFFFF) : String.format("#%08X", c.getRGB()));
                }

                @Override
                public Color read(JsonReader in) throws IOException {
                    String s = in.nextString();
                    return new Color((int) Long.parseLong(s.substring(1), 16), s.length() > 7);
                }
            }).create();

    private final ConfigClassHandler<T> config;
    private Path path;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> config) {
        this.config = config;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> config) {
        return new GsonConfigSerializerBuilder<>(config);
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    public ConfigSerializer<T> build() {
        return new GsonConfigSerializer<>(config, path);
    }

    private static final class GsonConfigSerializer<T> extends ConfigSerializer<T> {
        private final Path path;

        GsonConfigSerializer(ConfigClassHandler<T> config, Path path) {
            super(config);
            this.path = path;
        }

        @Override
        public void serialize() {
            JsonObject json = new JsonObject();
            try {
                for (Field field : config.configClass().getFields()) {
                    if (field.isAnnotationPresent(SerialEntry.class)) {
                        json.add(field.getName(), GSON.toJsonTree(field.get(config.instance()), field.getGenericType()));
                    }
                }
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(json));
            } catch (IOException | IllegalAccessException e) {
                // Failures throw here, where YACL's serializer logs the error instead.
                throw new IllegalStateException("cannot save " + path, e);
            }
        }

        @Override
        public boolean deserialize() {
            if (!Files.exists(path)) {
                serialize();
                return false;
            }
            try {
                JsonObject json = GSON.fromJson(Files.readString(path), JsonObject.class);
                for (Field field : config.configClass().getFields()) {
                    if (field.isAnnotationPresent(SerialEntry.class) && json.has(field.getName())) {
                        Object value = GSON.fromJson(json.get(field.getName()), field.getGenericType());
                        if (value != null) field.set(config.instance(), value);
                    }
                }
                return true;
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException("cannot load " + path, e);
            }
        }
    }
}
