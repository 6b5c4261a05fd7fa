package tortera.es.client;

import tortera.es.client.config.TierTagConfig;

/**
 * Represents a tier level within a game mode ranking.
 *
 * <p>Tiers range from HT1 (best) to LT5 (worst), with each having an associated
 * numeric value used for "highest" mode comparison (higher = better).
 *
 * <p>The RGB color for each tier is retrieved from {@link TierTagConfig} so that
 * users can customize tier colors in the GUI without restarting the game.
 */
public enum Tier {
    /**
     * A higher value wins a "highest" comparison, e.g. LT1 (45) beats HT2 (30). Declaration order
     * runs from best to worst.
     */
    HT1("ht1", 60),
    LT1("lt1", 45),
    HT2("ht2", 30),
    LT2("lt2", 20),
    HT3("ht3", 10),
    LT3("lt3", 6),
    HT4("ht4", 4),
    LT4("lt4", 3),
    HT5("ht5", 2),
    LT5("lt5", 1);

    /** Display name. */
    private final String name;

    /** Numeric value for comparison — higher means a better tier. */
    private final int value;

    Tier(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /** @return the tier's display name (e.g. "ht1"). */
    public String getDisplayName() {
        return name;
    }

    /** @return the numeric value used for "best tier" comparisons. */
    public int getValue() {
        return value;
    }

    /** @return the RGB color for this tier, as configured in {@link TierTagConfig}. */
    public int getRgb() {
        TierTagConfig cfg = TierTagConfig.get();
        return switch (this) {
            // Reads the config on every call, so color edits apply without a restart. The mask
            // drops alpha, e.g. 0xFFFFD700 becomes 0xFFD700.
            case HT1 -> cfg.ht1Color.getRGB() & 0xFFFFFF;
            case LT1 -> cfg.lt1Color.getRGB() & 0xFFFFFF;
            case HT2 -> cfg.ht2Color.getRGB() & 0xFFFFFF;
            case LT2 -> cfg.lt2Color.getRGB() & 0xFFFFFF;
            case HT3 -> cfg.ht3Color.getRGB() & 0xFFFFFF;
            case LT3 -> cfg.lt3Color.getRGB() & 0xFFFFFF;
            case HT4 -> cfg.ht4Color.getRGB() & 0xFFFFFF;
            case LT4 -> cfg.lt4Color.getRGB() & 0xFFFFFF;
            case HT5 -> cfg.ht5Color.getRGB() & 0xFFFFFF;
            case LT5 -> cfg.lt5Color.getRGB() & 0xFFFFFF;
        };
    }

    /**
     * Looks up a tier by its name (case-insensitive).
     *
     * @param tierName the tier name (e.g. "ht1", "LT3")
     * @return the matching {@link Tier}, or {@code null} if no match
     */
    public static Tier byName(String tierName) {
        if (tierName == null) return null;
        // Compares against the constant name (HT1), not the name field. Upper-casing makes "ht1",
        // "Ht1" and "HT1" all match.
        String upper = tierName.toUpperCase();
        for (Tier tier : values()) {
            if (tier.name().equals(upper)) return tier;
        }
        return null;
    }
}
