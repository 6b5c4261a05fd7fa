// Stand-in for YACL's ConfigClassHandler (not the real class): one instance of a config class,
// saved and loaded through its serializer, and its generated config screen.
package dev.isxander.yacl3.config.v2.api;

import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final Identifier id;
    private final T instance;
    private final ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass, Identifier id, Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
        this.configClass = configClass;
        this.id = id;
        try {
            // Only the live instance is made; YACL's handler also keeps a separate defaults
            // instance, which this stub has no counterpart for.
            this.instance = configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + configClass.getName(), e);
        }
        this.serializer = serializer.apply(this);
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    public T instance() {
        return instance;
    }

    public Class<T> configClass() {
        return configClass;
    }

    public Identifier id() {
        return id;
    }

    public boolean load() {
        return serializer.deserialize();
    }

    public void save() {
        serializer.serialize();
    }

    public YetAnotherConfigLib generateGui() {
        return new YetAnotherConfigLib(this);
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Identifier id;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        public Builder<T> id(Identifier id) {
            this.id = id;
            return this;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            return new ConfigClassHandler<>(configClass, id, serializer);
        }
    }
}
