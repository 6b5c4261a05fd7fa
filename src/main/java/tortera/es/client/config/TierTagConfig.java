package tortera.es.client.config;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.autogen.AutoGen;
import dev.isxander.yacl3.config.v2.api.autogen.ColorField;
import dev.isxander.yacl3.config.v2.api.autogen.EnumCycler;
import dev.isxander.yacl3.config.v2.api.autogen.TickBox;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import tortera.es.client.GameMode;
import tortera.es.client.provider.TierListSource;

import java.awt.Color;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

/**
 * Persistent configuration for EliteTierTagger, stored as JSON via Gson.
 *
 * <p>Configuration file: {@code config/elite-tiertagger/config.json}
 *
 * <p>Contains:
 * <ul>
 *   <li>{@code enabled} — whether tier tags are displayed at all</li>
 *   <li>{@code displayMode} — which game mode to show (or "Highest")</li>
 *   <li>{@code tierListSource} — which tier list provider to query</li>
 *   <li>10 color fields (HT1–LT5) mapped in {@link tortera.es.client.Tier#getRgb()}</li>
 * </ul>
 *
 * <p>Integrated with Mod Menu via YACL 3 for the in-game settings GUI.
 * The GUI is accessible through the Mod Menu config button.
 *
 * <p>Usage:
 * <pre>{@code
 *   // Load at startup
 *   TierTagConfig.load();
 *
 *   // Read current settings
 *   TierTagConfig cfg = TierTagConfig.get();
 *   if (cfg.enabled) { ... }
 *   Color c = cfg.ht1Color;
 *
 *   // Write + persist
 *   cfg.enabled = true;
 *   TierTagConfig.HANDLER.save();
 * }</pre>
 */
public class TierTagConfig {

    /**
     * Display modes for the tag showing in nametag.
     */
    public enum DisplayMode {
        /**
         * Declaration order is the order cycleDisplay() steps through, with HIGHEST first. Every
         * constant except HIGHEST needs a GameMode case below.
         */
        HIGHEST,
        UHC,
        AXE,
        SWORD,
        DIAMOND_POT,
        NETHERITE_POT,
        SMP,
        MACE,
        VANILLA;

        public GameMode toGameMode() {
            return switch (this) {
                // HIGHEST has no single game mode, so callers must handle it before using the
                // result.
                case HIGHEST -> null;
                case UHC -> GameMode.UHC;
                case AXE -> GameMode.AXE;
                case SWORD -> GameMode.SWORD;
                case DIAMOND_POT -> GameMode.DIAMOND_POT;
                case NETHERITE_POT -> GameMode.NETHERITE_POT;
                case SMP -> GameMode.SMP;
                case MACE -> GameMode.MACE;
                case VANILLA -> GameMode.VANILLA;
            };
        }
    }

    private static final String CATEGORY = "elite-tiertagger";

    /**
     * Built when the class loads. load() must run at startup so that get() reflects the saved
     * file.
     */
    public static final ConfigClassHandler<TierTagConfig> HANDLER = ConfigClassHandler.createBuilder(TierTagConfig.class)
            .id(Identifier.tryBuild("elite-tiertagger", "config"))
            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(FabricLoader.getInstance().getConfigDir().resolve("elite-tiertagger/config.json"))
                    .build())
            .build();

    @AutoGen(category = CATEGORY)
    @TickBox
    @SerialEntry
    public boolean enabled = true;

    @AutoGen(category = CATEGORY)
    @EnumCycler
    @SerialEntry
    public DisplayMode displayMode = DisplayMode.HIGHEST;

    @AutoGen(category = CATEGORY)
    @EnumCycler
    @SerialEntry
    public TierListSource tierListSource = TierListSource.TORTERA;

    /**
     * Alpha is disallowed in the GUI, and Tier.getRgb() masks it off anyway.
     */
    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color ht1Color = new Color(0xFFD700);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color lt1Color = new Color(0xFFFF00);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color ht2Color = new Color(0x00CED1);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color lt2Color = new Color(0x87CEEB);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color ht3Color = new Color(0x90EE90);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color lt3Color = new Color(0x98FB98);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color ht4Color = new Color(0xFFFFFF);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color lt4Color = new Color(0xD3D3D3);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color ht5Color = new Color(0xC0C0C0);

    @AutoGen(category = CATEGORY, group = "tier_colors")
    @ColorField(allowAlpha = false)
    @SerialEntry
    public Color lt5Color = new Color(0xA9A9A9);

    /**
     * Cycles through display modes: Highest → UHC → Axe → Sword → DP → NP → SMP → Mace → Vanilla → Disabled → repeat.
     */
    public void cycleDisplay() {
        DisplayMode[] modes = DisplayMode.values();
        // One slot past the last mode stands for Disabled, so the cycle has modes.length + 1
        // positions.
        int disabledIndex = modes.length;

        int current = enabled ? displayMode.ordinal() : disabledIndex;
        // With 9 modes, disabledIndex is 9. From VANILLA (8), next is 9, which means Disabled.
        // From Disabled (9), next is 10 % 10 = 0, which is HIGHEST.
        int next = (current + 1) % (modes.length + 1);

        if (next == disabledIndex) {
            // displayMode keeps its old value while disabled. The next step resets it to HIGHEST.
            enabled = false;
        } else {
            enabled = true;
            displayMode = modes[next];
        }
        // Every step writes the file, so several presses in one tick cause several writes.
        HANDLER.save();
    }

    public void cycleProvider() {
        // Where the sequence wraps is decided by TierListSource.next(). The change is persisted at
        // once, like cycleDisplay().
        tierListSource = tierListSource.next();
        HANDLER.save();
    }

    /**
     * Sets the tier list source and persists it.
     */
    public void setProvider(TierListSource source) {
        // The value is stored as given. A source without a registered provider leaves
        // TierManager.getActiveProvider() returning null.
        tierListSource = source;
        HANDLER.save();
    }

    /**
     * Loads config from disk.
     */
    public static void load() {
        HANDLER.load();
    }

    public static TierTagConfig get() {
        return HANDLER.instance();
    }

    public static Screen createScreen(Screen parent) {
        return HANDLER.generateGui().generateScreen(parent);
    }
}
