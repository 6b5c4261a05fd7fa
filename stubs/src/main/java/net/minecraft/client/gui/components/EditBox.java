// Stand-in for Minecraft's EditBox (not the real class): a text value within its max length; the
// message is the hint shown while it is empty.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component hint) {
        super(x, y, width, height, hint);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font) {
        g.text(font, value.isEmpty() ? getMessage() : Component.literal("[" + value + "]"), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }
}
