// Stand-in for YACL's ConfigSerializer (not the real class): writes and reads a handler's instance.
package dev.isxander.yacl3.config.v2.api;

public abstract class ConfigSerializer<T> {
    protected final ConfigClassHandler<T> config;

    protected ConfigSerializer(ConfigClassHandler<T> config) {
        this.config = config;
    }

    public abstract void serialize();

    /** @return true when the instance now holds what was read */
    public abstract boolean deserialize();
}
