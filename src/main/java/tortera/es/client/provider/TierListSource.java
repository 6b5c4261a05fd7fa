/*
 * Lists the tier-list sources, each with a display name and website. next and previous step
 * through them cyclically in declaration order.
 */
package tortera.es.client.provider;

public enum TierListSource {
    TORTERA("TorteRa", "tierhub.example"),
    MCTIERS("MCTiers", "mctiers.com"),
    PVPTIERS("PvPTiers", "pvptiers.com");

    private final String displayName;
    private final String website;

    TierListSource(String displayName, String website) {
        this.displayName = displayName;
        this.website = website;
    }

    public String getDisplayName() { return displayName; }
    public String getWebsite() { return website; }

    public TierListSource next() {
        TierListSource[] values = values();
        // Wraps past the last constant: PVPTIERS.next() is values[(2 + 1) % 3] = TORTERA.
        return values[(ordinal() + 1) % values.length];
    }

    public TierListSource previous() {
        TierListSource[] values = values();
        // Adding values.length keeps the dividend non-negative, because Java's % keeps the sign of
        // the left side. For example, TORTERA.previous() is values[(0 - 1 + 3) % 3] = PVPTIERS.
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
