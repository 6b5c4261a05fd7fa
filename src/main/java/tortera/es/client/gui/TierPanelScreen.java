/*
 * Shows a player's tier profile from the selected ranking source in a scaled frame. The skin or a
 * live model is on the left, and profile fields, per-mode tiers and links are on the right. init()
 * computes the frame geometry from the screen size and stores it in fields that
 * extractRenderState() reuses every frame, so drawing relies on init() having run first. The
 * shared target name drives everything. Search, refresh and source rotation ask NameTagManager and
 * SkinRenderCache to load data for it, while rendering only reads what PlayerTier has cached.
 * tick() keeps the refresh button's countdown label in step with a wall-clock cooldown.
 */
package tortera.es.client.gui;

import tortera.es.client.GameMode;
import tortera.es.client.config.TierTagConfig;
import tortera.es.client.nametag.NameTagManager;
import tortera.es.client.object.PlayerTier;
import tortera.es.client.provider.TierListSource;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.Util;

/**
 * Player panel: a large centered frame with the player's skin on
 * the left and their stats / tiers on the right.
 */
public final class TierPanelScreen extends Screen {

    /** Cooldown applied after a manual refresh. */
    private static final long COOLDOWN_MS = 10_000L;

    /** Profile shown in the panel (display name as given). */
    String target = "";

    /**
     * Created in init(); its text is only read when the search button is pressed, so typing alone
     * does not change the target.
     */
    private EditBox searchBox;
    private Button refreshButton;
    /**
     * Wall-clock millisecond time until which refresh stays disabled; 0 means no cooldown. init()
     * never resets it, so a resize that rebuilds the widgets keeps the running cooldown.
     */
    private long refreshCooldownUntil = 0L;

    /** Panel geometry, recomputed in init() and reused for drawing. */
    private int frameLeft, frameRight, frameTop, frameBottom;
    /**
     * Portrait area in screen pixels, scaled from PanelDraw's BG_PORT_* reference values by the
     * same factor as the frame.
     */
    private int portLeft, portTop, portW, portH;
    /**
     * contentLeft and contentRight bound the right-hand column; innerBottom is the lower edge
     * inside the border and decides whether the links section fits.
     */
    private int contentLeft, contentRight, innerBottom;

    /**
     * Targets the local player's name; with no player present, target stays empty and the panel
     * shows the no-player message.
     */
    public TierPanelScreen() {
        super(Minecraft.getInstance(), Minecraft.getInstance().font, Component.translatable("elite-tiertagger.panel.title"));
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) target = mc.player.getName().getString();
    }

    /** Opens the panel preloaded with a given player instead of the local one. */
    TierPanelScreen(String playerName) {
        super(Minecraft.getInstance(), Minecraft.getInstance().font, Component.translatable("elite-tiertagger.panel.title"));
        // A null name becomes the empty string, so every later isEmpty() check on target is safe.
        target = playerName == null ? "" : playerName;
    }

    @Override
    protected void init() {
        final int cx = this.width / 2;

        // --- Panel geometry: scale the reference art (208x128) to the screen ---
        int availW = Math.min(this.width - 24, 440);
        // Leaves 76 pixels of height for the title row above the frame and the button row below
        // it.
        int availH = this.height - 76;
        // Uses one uniform scale, the smaller of the two ratios, so the frame keeps the reference
        // aspect ratio. Example with 208x128 art on a 480x300 screen: availW is 440 and availH is
        // 224, so the ratios are 2.115 and 1.75, s is 1.75, and the frame is 364x224.
        float s = Math.min((float) availW / PanelDraw.BG_W, (float) availH / PanelDraw.BG_H);
        int frameW = Math.round(PanelDraw.BG_W * s);
        int frameH = Math.round(PanelDraw.BG_H * s);

        frameLeft = cx - frameW / 2;
        frameRight = frameLeft + frameW;
        // Centers the frame vertically in the space starting 30 pixels down; max(0) stops it
        // rising above that line if rounding makes frameH exceed availH.
        frameTop = 30 + Math.max(0, (availH - frameH) / 2);
        frameBottom = frameTop + frameH;

        // innerLeft and innerRight stay local because they are only needed here, for the toolbar
        // and for contentRight.
        int innerLeft = frameLeft + Math.round(PanelDraw.BG_BORDER_X * s);
        int innerRight = frameRight - Math.round(PanelDraw.BG_BORDER_X * s);
        innerBottom = frameBottom - Math.round(PanelDraw.BG_BORDER_Y * s);

        portLeft = frameLeft + Math.round(PanelDraw.BG_PORT_X * s);
        portTop = frameTop + Math.round(PanelDraw.BG_PORT_Y * s);
        portW = Math.round(PanelDraw.BG_PORT_W * s);
        portH = Math.round(PanelDraw.BG_PORT_H * s);

        // Content starts 12 pixels right of the portrait and stops 8 pixels short of the inner
        // border.
        contentLeft = portLeft + portW + 12;
        contentRight = innerRight - 8;

        // Source rotators, close to the active list name
        addRenderableWidget(Button.builder(Component.literal("<"), b -> rotate(false))
                .bounds(10, 8, 16, 18).build());
        // The rotator buttons sit at fixed pixel positions, not scaled ones; the list name is
        // drawn centered at x=56, between them.
        addRenderableWidget(Button.builder(Component.literal(">"), b -> rotate(true))
                .bounds(86, 8, 16, 18).build());
        addRenderableWidget(Button.builder(Component.literal("\u2699"), b -> openConfig())
                .bounds(this.width - 26, 8, 18, 18).build());

        // --- Search toolbar inside the frame header row ---
        int headerH = Math.round(PanelDraw.BG_HEADER * s);
        // Centers the 18-pixel toolbar row inside the scaled header band.
        int toolbarY = frameTop + Math.max(0, (headerH - 18) / 2);
        // The box width is capped at 150. It otherwise leaves 96 pixels on the right for the
        // compare button and 22 pixels for the search button and its gap.
        int boxW = Math.min(150, innerRight - 96 - (innerLeft + 8) - 22);
        searchBox = new EditBox(this.font, innerLeft + 8, toolbarY + 1, boxW, 16,
                Component.translatable("elite-tiertagger.panel.search.hint"));
        searchBox.setMaxLength(16);
        // Prefills the box with the current target, so reopening or resizing shows who is
        // displayed.
        if (!target.isEmpty()) searchBox.setValue(target);
        addRenderableWidget(searchBox);
        addRenderableWidget(Button.builder(Component.literal("\u2315"), b -> onSearch())
                .bounds(innerLeft + 10 + boxW, toolbarY, 18, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("elite-tiertagger.panel.compare"), b -> openCompare())
                .bounds(innerRight - 92, toolbarY, 88, 18).build());

        // --- Bottom actions ---
        int by = this.height - 30; // bottom button row
        // The Discord button aligns with the frame's left edge but never starts right of cx-144,
        // so its 80-pixel width ends 4 pixels before the Done button at cx-60.
        addRenderableWidget(Button.builder(Component.translatable("elite-tiertagger.panel.discord_join"), b -> openDiscord())
                .bounds(Math.min(frameLeft, cx - 144), by, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(cx - 60, by, 120, 20).build());
        // Refresh: re-resolves tiers and re-downloads the skin; 10s client-side cooldown.
        refreshButton = Button.builder(Component.literal("\u21BA"), b -> onRefresh())
                .bounds(cx + 66, by, 20, 20).build();
        addRenderableWidget(refreshButton);
        // Placed at least at cx+90, 4 pixels past the refresh button's right edge at cx+86.
        addRenderableWidget(Button.builder(Component.translatable("elite-tiertagger.panel.view_profile"), b -> openWebProfile())
                .bounds(Math.max(frameRight - 90, cx + 90), by, 90, 20).build());

        // Runs on every init(), including resizes; rendering then shows whatever has reached the
        // caches.
        if (!target.isEmpty()) {
            NameTagManager.requestProfile(target);
            SkinRenderCache.request(target);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Keep the refresh button's cooldown label / enabled state in sync.
        long remaining = refreshCooldownUntil - System.currentTimeMillis();
        if (remaining > 0) {
            this.refreshButton.setMessage(Component.literal(((int) Math.ceil(remaining / 1000.0)) + "s"));
            this.refreshButton.active = false;
        } else {
            this.refreshButton.setMessage(Component.literal("\u21BA"));
            this.refreshButton.active = true;
        }
    }

    /** Rotates between active ranking lists (<, > buttons). */
    private void rotate(boolean forward) {
        TierTagConfig cfg = TierTagConfig.get();
        // setProvider switches the global source; only the profile is re-requested because the
        // skin does not depend on the source.
        cfg.setProvider(forward ? cfg.tierListSource.next() : cfg.tierListSource.previous());
        if (!target.isEmpty()) NameTagManager.requestProfile(target);
    }

    private void onSearch() {
        String query = searchBox.getValue().trim();
        // Blank input is ignored, so the previous target stays displayed.
        if (query.isEmpty()) return;
        target = query;
        NameTagManager.requestProfile(target);
        SkinRenderCache.request(target);
    }

    private void onRefresh() {
        if (!target.isEmpty()) {
            NameTagManager.refreshProfile(target);
            // Evicting before requesting forces a fresh skin download instead of a cache hit.
            SkinRenderCache.evict(target);
            SkinRenderCache.request(target);
        }
        // The cooldown starts even when there is no target to refresh.
        this.refreshCooldownUntil = System.currentTimeMillis() + COOLDOWN_MS;
    }

    /** Opens this mod's settings screen, preserving this one as the parent. */
    private void openConfig() {
        Minecraft.getInstance().setScreen(TierTagConfig.createScreen(this));
    }

    private void openCompare() {
        // Passing this screen lets the compare screen return to it.
        Minecraft.getInstance().setScreen(new TierCompareScreen(this, target));
    }

    private void openDiscord() { openUri("https://discord.sample-mod.example"); }

    private void openWebProfile() {
        if (target.isEmpty()) return;
        // UTF-8 encoding the name keeps spaces or other special characters from breaking the URI
        // syntax.
        openUri("https://namemc.com/profile/" + URLEncoder.encode(target, StandardCharsets.UTF_8));
    }

    private static void openUri(String url) {
        // Any failure, whether bad URI syntax or a platform error, is swallowed, so the button
        // silently does nothing.
        try { Util.getPlatform().openUri(new URI(url)); } catch (Exception ignored) {}
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        final int cx = this.width / 2;
        TierListSource source = TierTagConfig.get().tierListSource;

        // --- Main frame panel ---
        PanelDraw.background(g, frameLeft, frameTop, frameRight - frameLeft, frameBottom - frameTop);

        // The background is drawn before super so the widgets appear on top of the frame; the text
        // after this call draws over both.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // --- Header: centered player name ---
        String name = target.isEmpty() ? "?" : target;
        g.centeredText(this.font, Component.translatable("elite-tiertagger.panel.profile_of", name)
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), cx, 12, PanelDraw.WHITE);
        // --- Header: centered list name between the < > buttons ---
        g.centeredText(this.font, Component.literal(source.getDisplayName()), 56, 12, PanelDraw.WHITE);

        // Insets the model area 3 pixels on every side of the portrait.
        int rx = portLeft + 3, ry = portTop + 3;
        int rw = portW - 6, rh = portH - 6;

        // Only reads the cache; until a requested profile arrives this is null, and the early
        // return below skips the model and all stats.
        PlayerTier pt = target.isEmpty() ? null : PlayerTier.getCached(source, target);
        int contentCx = (contentLeft + contentRight) / 2;
        int half = (contentRight - contentLeft) / 2;
        if (pt == null) {
            Component msg = target.isEmpty() ? Component.translatable("elite-tiertagger.panel.no_player") : Component.translatable("elite-tiertagger.panel.loading", target);
            // Vertically centered between the portrait top and the frame bottom.
            g.centeredText(this.font, msg, contentCx, (portTop + frameBottom) / 2, PanelDraw.GRAY);
            return;
        }

        // --- Player model / body (3D for the local player, render otherwise) ---
        Minecraft mc = Minecraft.getInstance();
        // The exact, case-sensitive name match picks the live model; a search typed with different
        // casing shows the downloaded skin render instead.
        boolean isLocalPlayer = mc.player != null && target.equals(mc.player.getName().getString());
        if (isLocalPlayer) {
            // The model is sized to 42% of the portrait's inner height, with a minimum of 20.
            int size = Math.max(20, (int) (rh * 0.42f));
            InventoryScreen.extractEntityInInventoryFollowsMouse(g, rx, ry, rx + rw, ry + rh, size, 0.0625F, mouseX, mouseY, mc.player);
        } else {
            PanelDraw.skinRender(g, target, rx, ry, rw, rh);
        }

        // --- Right: profile grid (two columns), split by the divider ---
        int y = portTop;
        PanelDraw.sectionHeader(g, this.font, contentCx, y, label("profile").getString(), half);
        y += 16;

        // Leaves a 16-pixel gutter around the center line between the two profile columns.
        int leftColR = contentCx - 8, rightColL = contentCx + 8;

        PanelDraw.labelValue(g, this.font, contentLeft, leftColR, y, gridLabel("position"),
                Component.literal(pt.getOverallRank() == null ? "?" : "#" + pt.getOverallRank()), PanelDraw.WHITE);
        PanelDraw.labelValue(g, this.font, rightColL, contentRight, y, gridLabel("region"),
                Component.literal(orUnknown(pt.getRegion())), PanelDraw.WHITE);
        y += 12;
        PanelDraw.labelValue(g, this.font, contentLeft, leftColR, y, gridLabel("total_points"),
                Component.literal(pt.getPoints() == null ? "?" : String.valueOf(pt.getPoints())), PanelDraw.GREEN);
        PanelDraw.labelValue(g, this.font, rightColL, contentRight, y, gridLabel("country"),
                Component.literal(orUnknown(pt.getCountry())), PanelDraw.WHITE);
        // Steps 6 pixels more than a normal row to separate the sections.
        y += 18;

        // --- Right: ranks grid (two columns) ---
        PanelDraw.sectionHeader(g, this.font, contentCx, y, label("ranks").getString(), half);
        y += 16;
        int colW = (contentRight - contentLeft) / 2;
        int rowStep = this.font.lineHeight + 3;
        int gridTop = y;
        GameMode[] modes = GameMode.values();
        for (int i = 0; i < modes.length; i++) {
            // Modes fill the grid row by row: indices 0 and 1 share row 0, and index 2 starts row
            // 1 in the left column.
            int col = i % 2, row = i / 2;
            int colLeft = contentLeft + col * colW;
            int colRight = colLeft + colW - 8;
            int rowY = gridTop + row * rowStep;

            GameMode mode = modes[i];
            Optional<PlayerTier.TierEntry> entry = pt.getTierForMode(mode);
            // If the symbol plus name, with 26 pixels reserved for the tier text, is wider than
            // the cell's usable colW-8, only the symbol is kept.
            Component modeComp = Component.literal(mode.getSymbol()).withStyle(ChatFormatting.WHITE)
                    .append(Component.literal(" " + mode.getName()));
            // Fallback: if it doesn't fit its column, show only the symbol.
            if (this.font.width(modeComp) + 26 > colW - 8)
                modeComp = Component.literal(mode.getSymbol()).withStyle(ChatFormatting.WHITE);

            Component tierComp;
            int tierColor;
            if (entry.isPresent()) {
                PlayerTier.TierEntry e = entry.get();
                // Retired entries get an "R" prefix before the uppercased tier name.
                String tierStr = (e.isRetired() ? "R" : "") + e.tier().getDisplayName().toUpperCase();
                tierComp = Component.literal(tierStr).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(e.tier().getRgb())));
                // ORs in full alpha so the RGB tier color draws opaque.
                tierColor = 0xFF000000 | e.tier().getRgb();
            } else {
                tierComp = Component.literal("???").withStyle(ChatFormatting.DARK_GRAY);
                tierColor = PanelDraw.GRAY;
            }
            PanelDraw.labelValue(g, this.font, colLeft, colRight, rowY, modeComp, tierComp, tierColor);
        }
        // Ceiling division: five modes need three rows.
        int rows = (modes.length + 1) / 2;
        int gridBottom = gridTop + rows * rowStep;

        // --- Right: links, stacked under the ranks ---
        int linksY = gridBottom + 14;
        // The links block needs 33 pixels, a header plus lines at +13 and +24; if that would cross
        // innerBottom it is skipped entirely.
        if (linksY + 33 > innerBottom) return; // not enough room inside the panel
        PanelDraw.sectionHeader(g, this.font, contentCx, linksY, label("links").getString(), half);
        Component sourceLink = Component.literal(source.getDisplayName() + "  ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal(source.getWebsite()).withStyle(ChatFormatting.GRAY));
        g.centeredText(this.font, sourceLink, contentCx, linksY + 13, PanelDraw.GRAY);
        Component discordLink = Component.literal("Discord  ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal("discord.sample-mod.example").withStyle(ChatFormatting.GRAY));
        g.centeredText(this.font, discordLink, contentCx, linksY + 24, PanelDraw.GRAY);
    }

    /** Panel label without its trailing colon. */
    private static Component gridLabel(String key) {
        String s = Component.translatable("elite-tiertagger.panel." + key).getString();
        // Removes only one trailing colon, so translated labels ending in ":" fit the grid style.
        if (s.endsWith(":")) s = s.substring(0, s.length() - 1);
        return Component.literal(s);
    }

    /** Shorthand for a panel label by its lang-file key. */
    private static Component label(String key) {
        return Component.translatable("elite-tiertagger.panel." + key);
    }

    /**
     * Treats null and empty alike, so missing region or country data shows "?".
     */
    private static String orUnknown(String s) { return s == null || s.isEmpty() ? "?" : s; }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}
