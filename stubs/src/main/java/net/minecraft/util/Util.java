// Stand-in for Minecraft's Util (not the real class): opening a link prints it.
package net.minecraft.util;

import java.net.URI;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        public void openUri(URI uri) {
            System.out.println("open in browser: " + uri);
        }
    }
}
