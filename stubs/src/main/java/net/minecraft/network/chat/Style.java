// Stand-in for Minecraft's Style (not the real class): colour and bold only.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold);
    }

    public Style applyFormat(ChatFormatting format) {
        return format.getColor() != null ? withColor(TextColor.fromRgb(format.getColor())) : new Style(color, true);
    }
}
