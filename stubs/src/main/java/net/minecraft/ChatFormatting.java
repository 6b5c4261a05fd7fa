// Stand-in for Minecraft's ChatFormatting (not the real class): the formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    GOLD(0xFFAA00),
    WHITE(0xFFFFFF),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** @return the RGB colour, or null for a format that is not a colour. */
    public Integer getColor() {
        return color;
    }
}
