package tortera.es.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Shared drawing helpers for the tier screens: the beveled {@link #frame}, a dark {@link #panel},
 * the textured backdrops, golden {@link #sectionHeader} dividers, {@link #labelValue} rows and
 * {@link #skinRender} body renders. Drawing is immediate through {@link GuiGraphicsExtractor}.
 */
final class PanelDraw {

    // Accents reused across the screen's labels and text.
    static final int GOLD = 0xFFFFAA00;
    static final int WHITE = 0xFFFFFFFF;
    static final int GRAY = 0xFFE7DFCD;
    static final int GREEN = 0xFF55FF55;
    static final int RED = 0xFFFF5555;
    static final int LINE = 0x60FFD9A0;
    static final int STONE_BG = 0xFF23262E;
    // Frame texture: 16px corners cut from the 48px source, edges stretched.
    private static final Identifier FRAME =
            Identifier.tryBuild("elite-tiertagger", "textures/gui/panel_frame.png");
    private static final int TEX = 48;
    private static final int C = 16;
    /**
     * Panel backdrop texture (208x128 source pixels).
     */
    private static final Identifier BG = Identifier.tryBuild(
            "elite-tiertagger", "textures/gui/gui.png");
    private static final int BG_TEX_W = 208;
    private static final int BG_TEX_H = 128;
    private static final int BG_U = 0;
    private static final int BG_V = 0;
    static final int BG_W = 208;
    static final int BG_H = 128;
    // Inner content box of the backdrop, in source pixels.
    static final int BG_BORDER_X = 14;
    static final int BG_BORDER_Y = 10;
    static final int BG_HEADER = 17;
    // Skin avatar box on the backdrop, in source pixels.
    static final int BG_PORT_X = 25;
    static final int BG_PORT_Y = 29;
    static final int BG_PORT_W = 46;
    static final int BG_PORT_H = 77;
    private static final Identifier COMPARE_BG = Identifier.tryBuild(
            "elite-tiertagger", "textures/gui/gui-compare.png");
    // The two skin boxes on gui-compare.png, in source pixels.
    static final int CMP_PORT_Y = 29;
    static final int CMP_PORT_W = 44;
    static final int CMP_PORT_H = 72;
    static final int CMP_PORT_L_X = 27;
    static final int CMP_PORT_R_X = 137;

    private PanelDraw() {
    }

    /**
     * A beveled outline: 16px corners from the frame texture, edges stretched. Nothing is drawn
     * when the box is smaller than two corners in either direction.
     */
    static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Both corners in each direction must fit. Below 32px the right and bottom corners would
        // overlap the left and top ones, so nothing is drawn.
        if (w < 2 * C || h < 2 * C) {
            return;
        }
        blit(g, x, y, 0, 0, C, C);                                   // top-left
        // The 48px texture is a 3x3 grid of 16px cells. Corners come from the cells at u or v 0
        // and 32, and edges from the middle cells at 16.
        blit(g, x + w - C, y, C * 2, 0, C, C);                    // top-right
        blit(g, x, y + h - C, 0, C * 2, C, C);                    // bottom-left
        blit(g, x + w - C, y + h - C, C * 2, C * 2, C, C);     // bottom-right
        // The middle cell is stretched to fill the gap between the corners. For example, w=100
        // gives a 68px top edge starting at x+16.
        blitStretch(g, x + C, y, w - 2 * C, C, C, 0, C, C);    // top
        blitStretch(g, x + C, y + h - C, w - 2 * C, C, C, C * 2, C, C);
        blitStretch(g, x, y + C, C, h - 2 * C, 0, C, C, C);    // left
        blitStretch(g, x + w - C, y + C, C, h - 2 * C, C * 2, C, C, C);
    }

    /** A dark rectangle with the frame outlining it. */
    static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The fill is inset 4px and drawn before the frame, so the outline paints over its edges.
        g.fill(x + 4, y + 4, x + w - 4, y + h - 4, STONE_BG);
        frame(g, x, y, w, h);
    }

    /**
     * Draws the {@code gui.png} panel backdrop at the given size.
     */
    static void background(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The whole 208x128 source is sampled and scaled to w x h, so the aspect is kept only if
        // the caller keeps it.
        g.blit(RenderPipelines.GUI_TEXTURED, BG,
                x, y, BG_U, BG_V, w, h, BG_TEX_W, BG_TEX_H, BG_TEX_W, BG_TEX_H);
    }

    /**
     * Draws the {@code gui-compare.png} backdrop at the given size.
     */
    static void compareBackground(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.blit(RenderPipelines.GUI_TEXTURED, COMPARE_BG,
                x, y, BG_U, BG_V, w, h, BG_TEX_W, BG_TEX_H, BG_TEX_W, BG_TEX_H);
    }

    private static void blit(GuiGraphicsExtractor g, int dx, int dy, int u, int v, int rw, int rh) {
        // The region size equals the draw size, so corner cells are copied 1:1 without scaling.
        g.blit(RenderPipelines.GUI_TEXTURED, FRAME, dx, dy, u, v,
                rw, rh, rw, rh, TEX, TEX);
    }

    private static void blitStretch(GuiGraphicsExtractor g, int dx, int dy, int dw, int dh,
                                     int u, int v, int rw, int rh) {
        // Empty or negative spans are skipped, so a zero-length edge issues no draw.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        g.blit(RenderPipelines.GUI_TEXTURED, FRAME, dx, dy, u, v,
                dw, dh, rw, rh, TEX, TEX);
    }

    // ---- Section header ---------------------------------------------------------------

    /**
     * Centred gold label flanked by two hair-thin rules. The fill lines run to the given
     * half-width so each section can size its divider to its own content.
     */
    static void sectionHeader(GuiGraphicsExtractor g, Font font, int cx, int y,
                               String title, int half) {
        Component label = Component.literal("· " + title + " ·")
                .withStyle(ChatFormatting.GOLD);
        int tw = font.width(label);
        g.centeredText(font, label, cx, y, GOLD);
        // The rules stop 8px clear of the label. For example, a 40px label gives gap 28, so with
        // half=62 each rule is 34px long.
        int gap = tw / 2 + 8;
        // This centres the 1px rule on the text. With a lineHeight of 9 it sits at y+3.
        int lineY = y + font.lineHeight / 2 - 1;
        g.fill(cx - half, lineY, cx - gap, lineY + 1, LINE);
        g.fill(cx + gap, lineY, cx + half, lineY + 1, LINE);
    }

    // ---- Two-column row ---------------------------------------------------------------

    /**
     * One stat row: a dim label pinned to the column's left edge and a coloured value pinned to
     * its right edge. If the label would collide with the value it is cut off at the limit rather
     * than drawn overlapping.
     */
    static void labelValue(GuiGraphicsExtractor g, Font font, int left, int right, int y,
                            Component label, Component value, int valueColor) {
        int vw = font.width(value);
        // Example: a 120px column with a 30px value leaves 86px for the label.
        int maxLabelW = (right - left) - vw - 4; // clear the value + a small gap
        if (font.width(label) > maxLabelW) {
            // A narrow column or wide value can make the limit negative, so it is clamped to 0 and
            // the label disappears. The clipped copy keeps only the label's root style.
            String clipped = font.plainSubstrByWidth(label.getString(), Math.max(0, maxLabelW));
            g.text(font, Component.literal(clipped).setStyle(label.getStyle()), left, y, GRAY);
        } else {
            g.text(font, label, left, y, GRAY);
        }
        g.text(font, value, right - vw, y, valueColor);
    }

    // ---- Skin render ------------------------------------------------------------------

    /**
     * Blits the player's body render (fetched + cached by {@link SkinRenderCache}) scaled
     * uniformly to fit the box and centred within it. Requests the image on first use, so it
     * pops in once the download finishes.
     */
    static void skinRender(GuiGraphicsExtractor g, String nickname, int x, int y,
                            int boxW, int boxH) {
        skinRender(g, nickname, x, y, boxW, boxH, false);
    }

    /**
     * As {@link #skinRender}; when {@code mirror} is set the body is flipped horizontally by
     * sampling the texture reversed.
     */
    static void skinRender(GuiGraphicsExtractor g, String nickname, int x, int y,
                            int boxW, int boxH, boolean mirror) {
        SkinRenderCache.Render render = SkinRenderCache.get(nickname);
        // A miss starts a download. request() skips names already cached or in flight, so calling
        // this every frame triggers one fetch.
        if (render == null) {
            SkinRenderCache.request(nickname);
            return;
        }
        int iw = render.width();
        int ih = render.height();
        // This guards the divide in the scale below.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        // Scale uniformly by the tighter axis. Example: a 50x120 image in a 44x72 box gives scale
        // 0.6, 30x72 drawn, inset 7px horizontally.
        float scale = Math.min((float) boxW / iw, (float) boxH / ih);
        // Never shrink to zero, so very small boxes still draw at least 1px.
        int dw = Math.max(1, Math.round(iw * scale));
        int dh = Math.max(1, Math.round(ih * scale));
        int dx = x + (boxW - dw) / 2;
        int dy = y + (boxH - dh) / 2;
        if (mirror) {
            // This overload takes normalised UV corners. Running u from 1 to 0 flips the image
            // horizontally.
            g.blit(render.id(), dx, dy, dx + dw, dy + dh, 1f, 0f, 0f, 1f);
        } else {
            g.blit(RenderPipelines.GUI_TEXTURED, render.id(),
                    dx, dy, 0f, 0f, dw, dh, iw, ih, iw, ih);
        }
    }
}
