// Stand-in for Minecraft's Identifier (not the real class): a namespace:path pair.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /** @return the identifier, or null when a part holds a character Minecraft does not allow. */
    public static Identifier tryBuild(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
