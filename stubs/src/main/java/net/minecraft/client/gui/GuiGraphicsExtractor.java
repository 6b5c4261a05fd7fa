// Stand-in for Minecraft's GuiGraphicsExtractor (not the real class): nothing is rendered; each
// text and blit is printed instead, fills are dropped.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color) {
        System.out.printf("text %d,%d #%06X %s%n", x, y, color & 0xFFFFFF, text.getString());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        System.out.printf("blit %s %d,%d %dx%d%n", texture, x, y, width, height);
    }

    /** Draws the texture between the corners; u0 greater than u1 mirrors it. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        System.out.printf("blit %s %d,%d %dx%d%s%n", texture, x0, y0, x1 - x0, y1 - y0, u0 > u1 ? " mirrored" : "");
    }
}
