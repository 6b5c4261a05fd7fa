package tortera.es.client;

/**
 * A PvP game mode that the tier lists rank players in.
 *
 * <p>Declaration order is the order of {@link tortera.es.client.config.TierTagConfig.DisplayMode}
 * after HIGHEST, and the order in which the panel and the compare screen list the modes.
 */
public enum GameMode {
    UHC(1, "\u2665", "UHC"),
    AXE(2, "\u2692", "Axe"),
    SWORD(3, "\u2694", "Sword"),
    DIAMOND_POT(4, "\u2666", "Diamond Pot"),
    NETHERITE_POT(5, "\u2660", "Netherite Pot"),
    SMP(6, "\u2302", "SMP"),
    MACE(7, "\u2739", "Mace"),
    VANILLA(8, "\u2727", "Vanilla");

    /** Numeric mode id used by the TorteRa API. */
    private final int id;

    /** Short glyph shown before a tier. */
    private final String symbol;

    /** Display name. */
    private final String name;

    GameMode(int id, String symbol, String name) {
        this.id = id;
        this.symbol = symbol;
        this.name = name;
    }

    /** @return the short glyph shown before a tier. */
    public String getSymbol() {
        return symbol;
    }

    /** @return the display name (e.g. "Diamond Pot"). */
    public String getName() {
        return name;
    }

    /**
     * Looks up a mode by its TorteRa API id.
     *
     * @param id the numeric mode id
     * @return the matching {@link GameMode}, or {@code null} if no match
     */
    public static GameMode byId(int id) {
        for (GameMode mode : values()) {
            if (mode.id == id) return mode;
        }
        return null;
    }
}
