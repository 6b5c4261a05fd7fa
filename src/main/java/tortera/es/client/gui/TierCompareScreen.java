package tortera.es.client.gui;

import tortera.es.client.GameMode;
import tortera.es.client.Tier;
import tortera.es.client.config.TierTagConfig;
import tortera.es.client.nametag.NameTagManager;
import tortera.es.client.object.PlayerTier;
import tortera.es.client.provider.TierListSource;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Compare screen: two players side by side on the {@code gui-compare.png} backdrop, each with
 * their name and body render (via {@link SkinRenderCache}), followed by total points and the
 * tier for every game mode; the better side of each row is highlighted. Prefilled with the given
 * left name; ⇄ fetches both. Drawn immediate-mode via {@link GuiGraphicsExtractor}.
 */
public final class TierCompareScreen extends Screen {

    private static final int GAP = 8;
    /** Cooldown between manual refresh-button presses, in ms. */
    private static final long COOLDOWN_MS = 10_000;

    private final Screen parent;
    private String leftName = "";
    private String rightName = "";
    private EditBox leftBox;
    private EditBox rightBox;
    private Button refreshButton;
    // Blocks spamming re-downloads of both skin renders + both profile fetches at once.
    private long refreshCooldownUntil = 0;

    // Layout computed in init().
    private int frameLeft, frameRight, frameTop, frameBottom;
    private int leftRenderX, rightRenderX, renderTop, renderW, renderH;
    // Bottom of the backdrop's interior, read by extractRenderState() to keep the rows inside.
    private int innerBottom;
    private int contentTop;

    public TierCompareScreen(Screen parent, String prefillLeft) {
        super(Minecraft.getInstance(), Minecraft.getInstance().font,
                Component.translatable("elite-tiertagger.panel.compare.title"));
        this.parent = parent;
        this.leftName = prefillLeft == null ? "" : prefillLeft;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;

        // Fit the backdrop, at its native aspect, between the title (top +30) and the bottom
        // button row.
        int availW = Math.min(this.width - 24, 460);
        // 30px is reserved above for the title and 46px below for the button row at height-30.
        int availH = this.height - 76;
        // The backdrop is scaled uniformly. Example: on a 480x270 screen, availW=456, availH=194,
        // so s=1.516 and the frame is 315x194.
        float s = Math.min((float) availW / PanelDraw.BG_W, (float) availH / PanelDraw.BG_H);
        int frameW = Math.round(PanelDraw.BG_W * s);
        int frameH = Math.round(PanelDraw.BG_H * s);
        frameLeft = cx - frameW / 2;
        frameRight = frameLeft + frameW;
        // The frame is centred vertically within the band that starts at y=30.
        frameTop = 30 + Math.max(0, (availH - frameH) / 2);
        frameBottom = frameTop + frameH;
        int innerLeft = frameLeft + Math.round(PanelDraw.BG_BORDER_X * s);
        int innerRight = frameRight - Math.round(PanelDraw.BG_BORDER_X * s);
        innerBottom = frameBottom - Math.round(PanelDraw.BG_BORDER_Y * s);

        // Body render boxes, from the backdrop's source pixels scaled to the screen.
        renderTop = frameTop + Math.round(PanelDraw.CMP_PORT_Y * s);
        renderW = Math.round(PanelDraw.CMP_PORT_W * s);
        renderH = Math.round(PanelDraw.CMP_PORT_H * s);
        leftRenderX = frameLeft + Math.round(PanelDraw.CMP_PORT_L_X * s);
        rightRenderX = frameLeft + Math.round(PanelDraw.CMP_PORT_R_X * s);

        contentTop = frameTop + Math.round(PanelDraw.BG_HEADER * s) + 6;

        // Name inputs and the compare button, centred vertically in the backdrop's header band.
        int headerH = Math.round(PanelDraw.BG_HEADER * s);
        // This centres the 18px-tall controls in the header band. When the band is shorter than
        // 18, they start at its top.
        int toolbarY = frameTop + Math.max(0, (headerH - 18) / 2);
        // 48px is kept between the boxes for the 32px ⇄ button and its margins, and each box is
        // capped at 140px.
        int boxW = Math.min(140, (innerRight - innerLeft - 48) / 2);
        leftBox = new EditBox(this.font, innerLeft + 4, toolbarY + 1, boxW, 16,
                Component.translatable("elite-tiertagger.panel.search.hint"));
        // Minecraft usernames are at most 16 characters.
        leftBox.setMaxLength(16);
        // init() runs again on resize, so the stored names refill the rebuilt boxes.
        leftBox.setValue(leftName);
        this.addRenderableWidget(leftBox);

        rightBox = new EditBox(this.font, innerRight - boxW - 4, toolbarY + 1, boxW, 16,
                Component.translatable("elite-tiertagger.panel.search.hint"));
        rightBox.setMaxLength(16);
        rightBox.setValue(rightName);
        this.addRenderableWidget(rightBox);

        this.addRenderableWidget(Button.builder(Component.literal("⇄"), b -> doCompare())
                .bounds(cx - 16, toolbarY, 32, 18).build());

        // Bottom row: Back centred, refresh and config at the right.
        int by = this.height - 30;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> this.onClose())
                .bounds(cx - 60, by, 120, 20).build());
        refreshButton = Button.builder(Component.literal("↺"), b -> onRefresh())
                .bounds(Math.max(this.frameRight - 46, cx + 66), by, 20, 20).build();
        this.addRenderableWidget(refreshButton);
        this.addRenderableWidget(Button.builder(Component.literal("⚙"), b -> openConfig())
                .bounds(Math.max(this.frameRight - 22, cx + 90), by, 20, 20).build());

        // Only the prefilled left name is fetched here. Repeat calls on resize are absorbed by the
        // fetch dedup.
        if (!leftName.isEmpty()) {
            fetch(leftName);
        }
    }

    @Override
    public void tick() {
        super.tick();
        long remaining = refreshCooldownUntil - System.currentTimeMillis();
        if (remaining > 0) {
            // Rounding up means 9.2s left shows "10s", and "0s" is never shown while the button is
            // disabled.
            refreshButton.setMessage(Component.literal((int) Math.ceil(remaining / 1000.0) + "s"));
            refreshButton.active = false;
        } else {
            refreshButton.setMessage(Component.literal("↺"));
            refreshButton.active = true;
        }
    }

    private void doCompare() {
        // The displayed names change only on ⇄, not while typing.
        leftName = leftBox.getValue().trim();
        rightName = rightBox.getValue().trim();
        fetch(leftName);
        fetch(rightName);
    }

    /** Re-downloads both skins and re-fetches both profiles, then starts the cooldown. */
    private void onRefresh() {
        refreshOne(leftName);
        refreshOne(rightName);
        // The cooldown starts even when both names are empty.
        refreshCooldownUntil = System.currentTimeMillis() + COOLDOWN_MS;
    }

    private static void refreshOne(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        // Refetch the profile, and drop the cached render so it is downloaded again.
        NameTagManager.refreshProfile(name);
        // Evict first. Otherwise request() returns early because the key is still cached.
        SkinRenderCache.evict(name);
        SkinRenderCache.request(name);
    }

    /** Opens the shared config screen, returning here on close. */
    private void openConfig() {
        Minecraft.getInstance().setScreen(TierTagConfig.createScreen(this));
    }

    /**
     * Kicks off both a profile fetch and a body-render fetch; the results show up once they
     * arrive.
     */
    private void fetch(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        NameTagManager.requestProfile(name);
        SkinRenderCache.request(name);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Backdrop first, then the widgets, then the text on top.
        int cx = this.width / 2;
        PanelDraw.compareBackground(g, frameLeft, frameTop, frameRight - frameLeft, frameBottom - frameTop);

        // Widgets are drawn over the backdrop. The title and rows after this call are drawn over
        // the widgets.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        g.centeredText(this.font, this.title.copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                cx, 12, PanelDraw.WHITE);

        TierListSource source = TierTagConfig.get().tierListSource;
        // Profiles are read from the cache every frame, so the data appears once the fetch lands.
        PlayerTier left = leftName.isEmpty() ? null : PlayerTier.getCached(source, leftName);
        PlayerTier right = rightName.isEmpty() ? null : PlayerTier.getCached(source, rightName);

        int leftCx = leftRenderX + renderW / 2;
        int rightCx = rightRenderX + renderW / 2;
        int nameY = renderTop - this.font.lineHeight - 2;
        if (!leftName.isEmpty()) {
            g.centeredText(this.font, Component.literal(leftName).withStyle(ChatFormatting.WHITE),
                    leftCx, nameY, PanelDraw.WHITE);
            PanelDraw.skinRender(g, leftName, leftRenderX, renderTop, renderW, renderH);
        }
        if (!rightName.isEmpty()) {
            g.centeredText(this.font, Component.literal(rightName).withStyle(ChatFormatting.WHITE),
                    rightCx, nameY, PanelDraw.WHITE);
            // Only the right-hand body is mirrored.
            PanelDraw.skinRender(g, rightName, rightRenderX, renderTop, renderW, renderH, true);
        }

        // Total points, then one row per game mode; the better side of each is highlighted.
        int y = contentTop;
        PanelDraw.sectionHeader(g, this.font, cx, y, label("total_points").getString(), 62);
        y += 14;
        Integer lp = left == null ? null : left.getPoints();
        Integer rp = right == null ? null : right.getPoints();
        int[] ptColors = winnerColors(lp, rp);
        g.centeredText(this.font, Component.literal(lp == null ? "?" : String.valueOf(lp)),
                cx - 50, y, ptColors[0]);
        g.centeredText(this.font, Component.literal(rp == null ? "?" : String.valueOf(rp)),
                cx + 50, y, ptColors[1]);

        y += 18;
        PanelDraw.sectionHeader(g, this.font, cx, y, label("ranks").getString(), 62);
        y += 16;

        // Shrink the row pitch if there are more game modes than fit, so the grid still ends
        // within the panel.
        int rowStep = this.font.lineHeight + 4;
        int modeCount = GameMode.values().length;
        if (y + modeCount * rowStep > innerBottom) {
            // Example: with lineHeight 9 the pitch is normally 13. It shrinks to fit but never
            // below 10, so rows may still run past innerBottom.
            rowStep = Math.max(this.font.lineHeight + 1, (innerBottom - y) / modeCount);
        }
        for (GameMode mode : GameMode.values()) {
            Tier lt = tierFor(left, mode);
            Tier rt = tierFor(right, mode);
            // -1 marks a missing tier and is turned back into null, so winnerColors treats it as
            // unknown. A larger getValue() wins.
            int lv = lt == null ? -1 : lt.getValue();
            int rv = rt == null ? -1 : rt.getValue();
            int[] colors = winnerColors(lv < 0 ? null : lv, rv < 0 ? null : rv);
            // Mode symbol centred; the two tiers flank it at a fixed clearance either side.
            Component nameComp = Component.literal(mode.getSymbol()).withStyle(ChatFormatting.WHITE);
            int nameW = this.font.width(nameComp);
            g.centeredText(this.font, nameComp, cx, y, PanelDraw.WHITE);
            String leftStr = lt == null ? "???" : lt.getDisplayName().toUpperCase();
            // Each tier sits 8px clear of the centred symbol's half-width, right-aligned on the
            // left and left-aligned on the right.
            drawAligned(g, leftStr, cx - nameW / 2 - 8, y, tint(lt, colors[0]), true);
            String rightStr = rt == null ? "???" : rt.getDisplayName().toUpperCase();
            drawAligned(g, rightStr, cx + nameW / 2 + 8, y, tint(rt, colors[1]), false);
            y += rowStep;
        }
    }

    /** Tier colour on the winning side, the dim gray otherwise. */
    private static int tint(Tier tier, int winnerSentinel) {
        if (tier == null) {
            return PanelDraw.GRAY;
        }
        // GREEN is compared as a marker only. A tie returns WHITE, so tied tiers are drawn gray.
        // The OR forces full alpha on the tier colour.
        return winnerSentinel == PanelDraw.GREEN ? (tier.getRgb() | 0xFF000000) : PanelDraw.GRAY;
    }

    /**
     * Returns {left, right} colours: the larger (or only known) value green, the other gray,
     * equal white; both unknown gray.
     */
    private static int[] winnerColors(Integer l, Integer r) {
        if (l == null && r == null) {
            return new int[]{PanelDraw.GRAY, PanelDraw.GRAY};
        }
        if (l == null) {
            return new int[]{PanelDraw.GRAY, PanelDraw.GREEN};
        }
        if (r == null) {
            return new int[]{PanelDraw.GREEN, PanelDraw.GRAY};
        }
        if (l > r) {
            return new int[]{PanelDraw.GREEN, PanelDraw.GRAY};
        }
        if (r > l) {
            return new int[]{PanelDraw.GRAY, PanelDraw.GREEN};
        }
        // Only equal known values reach here.
        return new int[]{PanelDraw.WHITE, PanelDraw.WHITE};
    }

    private static Tier tierFor(PlayerTier pt, GameMode mode) {
        if (pt == null) {
            return null;
        }
        Optional<PlayerTier.TierEntry> e = pt.getTierForMode(mode);
        return e.map(PlayerTier.TierEntry::tier).orElse(null);
    }

    /**
     * Draws {@code text} in the given colour, anchored to {@code anchorX} — ending there when
     * {@code alignRight}, starting there otherwise.
     */
    private void drawAligned(GuiGraphicsExtractor g, String text, int anchorX, int y, int color, boolean alignRight) {
        Component c = Component.literal(text).withStyle(
                Style.EMPTY.withColor(TextColor.fromRgb(color & 0xFFFFFF)));
        int x = alignRight ? anchorX - this.font.width(c) : anchorX;
        g.text(this.font, c, x, y, color);
    }

    private static Component label(String key) {
        return Component.translatable("elite-tiertagger.panel." + key);
    }

    @Override
    public boolean isPauseScreen() {
        // The screen does not pause a singleplayer world.
        return false;
    }
}
