/*
 * Checks the rules that turn a cached profile into a name tag, and the config's cycling steps,
 * with no network involved. Profiles are placed directly into the per-source cache, and
 * TierTagConfig's shared instance is changed between assertions. The instance is put back after
 * every test.
 */
package tortera.es.client;

import tortera.es.client.config.TierTagConfig;
import tortera.es.client.config.TierTagConfig.DisplayMode;
import tortera.es.client.nametag.NameTagManager;
import tortera.es.client.object.PlayerTier;
import tortera.es.client.object.PlayerTier.TierEntry;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tortera.es.client.GameMode.*;
import static tortera.es.client.Tier.*;
import static tortera.es.client.provider.TierListSource.*;

/** The rules behind a tag and the config's cycles, on cached profiles (no network). */
class TagRulesTest {
    /**
     * The same config object every test changes, which is why it is reset after each one.
     */
    private final TierTagConfig cfg = TierTagConfig.get();

    @BeforeAll
    static void load() {
        // Loaded once, so that the saved-file assertion below has a file path to write to.
        TierTagConfig.load();
    }

    @AfterEach
    void restore() {
        cfg.enabled = true;
        cfg.displayMode = DisplayMode.HIGHEST;
        cfg.setProvider(TORTERA);
    }

    private static String tag(String nickname) {
        return NameTagManager.getDisplayNameWithTier(nickname, Component.literal(nickname)).getString();
    }

    @Test
    void tagShowsTheHighestTierOrTheChosenModesUntilDisabled() {
        PlayerTier.cache(TORTERA, "Tagged", new PlayerTier("Tagged", List.of(
                new TierEntry(false, SWORD, HT2), new TierEntry(true, MACE, LT1), new TierEntry(false, SWORD, LT5))));
        // HIGHEST picks the retired Mace LT1 over the active Sword HT2, so LT1 outranks HT2
        // whether or not the entry is retired.
        assertEquals("✹ RLT1 | Tagged", tag("Tagged"));
        cfg.displayMode = DisplayMode.SWORD;
        assertEquals("⚔ HT2 | Tagged", tag("Tagged"));
        cfg.displayMode = DisplayMode.UHC;
        // With a chosen mode that the profile lacks, the tag is left off entirely.
        assertEquals("Tagged", tag("Tagged"));
        cfg.displayMode = DisplayMode.HIGHEST;
        cfg.enabled = false;
        Component name = Component.literal("Tagged");
        // When disabled, the very Component passed in is returned, not a copy.
        assertSame(name, NameTagManager.getDisplayNameWithTier("Tagged", name));
    }

    @Test
    void cacheIsPerSourceAndCaseSensitive() {
        PlayerTier.cache(MCTIERS, "Cased", new PlayerTier("Cased", List.of(new TierEntry(false, AXE, HT1))));
        assertTrue(PlayerTier.isCached(MCTIERS, "Cased"));
        // The cache key is the exact name under one source; another case or another source misses.
        assertFalse(PlayerTier.isCached(MCTIERS, "cased"));
        assertFalse(PlayerTier.isCached(TORTERA, "Cased"));
        PlayerTier.evict(MCTIERS, "Cased");
        assertFalse(PlayerTier.isCached(MCTIERS, "Cased"));
    }

    @Test
    void cycleDisplayGoesFromVanillaToDisabledToHighestAndSavesEachStep() throws Exception {
        cfg.displayMode = DisplayMode.VANILLA;
        // From VANILLA, the last mode, the next step turns tags off but keeps the mode, and the
        // change is written to disk at once.
        cfg.cycleDisplay();
        assertFalse(cfg.enabled);
        assertEquals(DisplayMode.VANILLA, cfg.displayMode);
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("elite-tiertagger/config.json"));
        assertTrue(saved.contains("\"enabled\": false"), saved);
        // The step after that turns tags back on and restarts the cycle at HIGHEST.
        cfg.cycleDisplay();
        assertTrue(cfg.enabled);
        assertEquals(DisplayMode.HIGHEST, cfg.displayMode);
    }

    @Test
    void cycleProviderWrapsAround() {
        cfg.setProvider(PVPTIERS);
        cfg.cycleProvider();
        assertEquals(TORTERA, cfg.tierListSource);
        // The list wraps both ways, so PvPTiers sits before TorteRa.
        assertEquals(PVPTIERS, TORTERA.previous());
    }
}
