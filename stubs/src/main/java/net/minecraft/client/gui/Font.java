// Stand-in for Minecraft's Font (not the real class): every glyph is 6 pixels wide, lines 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** @return the longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(text.length(), maxWidth / GLYPH_WIDTH);
        return text.substring(0, text.offsetByCodePoints(0, Math.min(chars, text.codePointCount(0, text.length()))));
    }
}
