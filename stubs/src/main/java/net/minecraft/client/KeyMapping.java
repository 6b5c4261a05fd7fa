// Stand-in for Minecraft's KeyMapping (not the real class): presses are queued by click() and
// drained one at a time by consumeClick().
package net.minecraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every registered mapping by name, as the controls screen lists them. */
    public static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();

    private final String name;
    private final int defaultKey;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public synchronized void click() {
        clickCount++;
    }

    public synchronized boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
