// Stand-in for Minecraft's Screen (not the real class): a titled set of widgets at the GUI size.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Minecraft minecraft;
    protected final Font font;
    protected final Component title;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Minecraft minecraft, Font font, Component title) {
        this.minecraft = minecraft;
        this.font = font;
        this.title = title;
    }

    /** Lays the screen out anew at the given size. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    /**
     * One list serves both drawing and input here; Minecraft keeps renderables and children apart.
     */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public Component getTitle() {
        return title;
    }

    public void tick() {
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Only the widgets are drawn; Minecraft's screen draws its background before them.
        children.forEach(w -> w.extractRenderState(g, font));
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
