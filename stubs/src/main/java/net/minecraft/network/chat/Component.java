// Stand-in for Minecraft's Component (not the real class): text, style and siblings;
// translatable text resolves through Language when it is made.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The component's own text, without its siblings. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole text: the own text, then every sibling's. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents());
        getSiblings().forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(Language.format(key, args));
    }
}
