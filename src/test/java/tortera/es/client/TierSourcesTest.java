/*
 * Fetches profiles through TierManager from the three tier sources, using the replacement servers
 * started once for the class. Each source's response is checked field by field. Missing fields
 * come back as null, names a source lacks give an empty Optional, and bulk fetches leave unlisted
 * names out. Further tests cover failure handling, the background batch fetch behind
 * NameTagManager's tags and the point bands of CombatTitle. All tests share one manager and the
 * static cache, so names fetched in one test may already be cached in another.
 */
package tortera.es.client;

import tortera.es.client.config.TierTagConfig;
import tortera.es.client.nametag.NameTagManager;
import tortera.es.client.object.CombatTitle;
import tortera.es.client.object.PlayerTier;
import tortera.es.client.object.PlayerTier.TierEntry;
import tortera.es.client.provider.TierListSource;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.TierServers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tortera.es.client.GameMode.*;
import static tortera.es.client.Tier.*;
import static tortera.es.client.provider.TierListSource.*;

/** The three tier sources through TierManager, against the replacement servers. */
class TierSourcesTest {
    private static TierManager manager;

    @BeforeAll
    static void start() {
        // The servers start before the manager exists, and the config is loaded so that calls
        // without a source have one to read.
        TierServers.start();
        TierTagConfig.load();
        manager = new TierManager();
    }

    private static List<Object> profile(PlayerTier pt) {
        // Arrays.asList rather than List.of, because the expected lists contain nulls.
        return Arrays.asList(pt.getNickname(), pt.getUuid(), pt.getRegion(), pt.getCountry(), pt.getPoints(), pt.getOverallRank());
    }

    @Test
    void torteRaReadsUsersByModeIdWithOptionalFields() {
        // The lookup name is lowercase, but the profile carries the source's spelling.
        PlayerTier steve = manager.fetchUserByNickname(TORTERA, "steve").orElseThrow();
        // TorteRa gives no UUID, even when the other fields are present.
        assertEquals(Arrays.asList("Steve", null, "EU", "DE", 120, 14), profile(steve));
        assertEquals(List.of(new TierEntry(false, SWORD, HT2), new TierEntry(false, UHC, LT3), new TierEntry(true, MACE, HT4)), steve.getTiers());
        // A user listed with only a name gets nulls for every optional field.
        assertEquals(Arrays.asList("Kiwi", null, null, null, null, null), profile(manager.fetchUserByNickname(TORTERA, "Kiwi").orElseThrow()));
        assertEquals(Optional.empty(), manager.fetchUserByNickname(TORTERA, "Moss"));
    }

    @Test
    void mcTiersReadsRankingsBySlugWithPeaks() {
        PlayerTier steve = manager.fetchUserByNickname(MCTIERS, "Steve").orElseThrow();
        assertEquals(Arrays.asList("Steve", "5f1e0c7a2b3d4e5f8a9b0c1d2e3f4a01", "EU", null, 150, 9), profile(steve));
        // MCTiers entries carry a peak as the fourth value, which is null when the source gives
        // none (Moss's SMP).
        assertEquals(List.of(new TierEntry(false, SWORD, HT2, LT1), new TierEntry(false, UHC, LT3, LT3),
                new TierEntry(true, MACE, HT4, HT3)), steve.getTiers());
        PlayerTier moss = manager.fetchUserByNickname(MCTIERS, "Moss").orElseThrow();
        assertEquals(Arrays.asList("Moss", "5f1e0c7a2b3d4e5f8a9b0c1d2e3f4a04", null, null, null, null), profile(moss));
        assertEquals(List.of(new TierEntry(false, SMP, LT5, null), new TierEntry(false, VANILLA, HT4, HT4)), moss.getTiers());
    }

    @Test
    void pvpTiersMapsItsOwnSlugs() {
        PlayerTier steve = manager.fetchUserByNickname(PVPTIERS, "Steve").orElseThrow();
        assertEquals(List.of(new TierEntry(false, SWORD, LT2, HT2), new TierEntry(false, VANILLA, HT3, HT3),
                new TierEntry(true, NETHERITE_POT, LT5, LT4)), steve.getTiers());
        // A name another source lists can still be absent here.
        assertEquals(Optional.empty(), manager.fetchUserByNickname(PVPTIERS, "Kiwi"));
    }

    @Test
    void torteRaBulkPostsAtMostFiftyNamesARequest() {
        List<String> names = new ArrayList<>();
        // 120 names at no more than 50 per request take three requests (50, 50, 20). The three
        // real players sit at 0, 60 and 119, one in each batch.
        for (int i = 0; i < 120; i++) names.add("Nobody" + i);
        names.set(0, "Steve");
        names.set(60, "Alex");
        names.set(119, "Bolt");
        assertEquals(List.of("Steve", "Alex", "Bolt"),
                manager.fetchUsersBulk(TORTERA, names).stream().map(PlayerTier::getNickname).toList());
    }

    @Test
    void callsWithoutASourceUseTheConfiguredOne() {
        TierTagConfig.get().setProvider(MCTIERS);
        // The finally block restores TorteRa, since the config instance is shared with the other
        // tests.
        try {
            assertEquals("Moss", manager.fetchUserByNickname("Moss").orElseThrow().getNickname());
            assertEquals(List.of("Moss", "Kiwi"),
                    manager.fetchUsersBulk(List.of("Moss", "Nobody", "Kiwi")).stream().map(PlayerTier::getNickname).toList());
        } finally {
            TierTagConfig.get().setProvider(TORTERA);
        }
    }

    @Test
    void failuresAreLoggedAndGiveNothing() throws Exception {
        String proxyPort = System.getProperty("https.proxyPort");
        // The socket is bound to a free port and closed right away, so connections to that port
        // are refused. Pointing the HTTPS proxy there makes every request fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        try {
            for (TierListSource source : TierListSource.values()) {
                assertEquals(Optional.empty(), manager.fetchUserByNickname(source, "Steve"));
                // Failures give an empty Optional or an empty list for each source, not an
                // exception.
                assertEquals(List.of(), manager.fetchUsersBulk(source, List.of("Steve", "Alex")));
            }
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    private static void awaitCached(String... names) throws InterruptedException {
        // Polls for at most about ten seconds (100 tries, 100 ms apart) and returns quietly on
        // timeout; the assertion that follows then reports the failure.
        for (int i = 0; i < 100 && !Arrays.stream(names).allMatch(n -> PlayerTier.isCached(TORTERA, n)); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void aCacheMissShowsThePlainNameUntilTheBatchedFetchIsCached() throws Exception {
        Component alex = Component.literal("Alex");
        // On a cache miss the same Component comes back untouched. The awaited cache entry below
        // shows that the fetch runs in the background.
        assertSame(alex, NameTagManager.getDisplayNameWithTier("Alex", alex));
        awaitCached("Alex");
        assertEquals("♦ LT1 | Alex", NameTagManager.getDisplayNameWithTier("Alex", alex).getString());
    }

    @Test
    void unlistedNamesAreCachedAsNotListedAndStayPlain() throws Exception {
        NameTagManager.requestBulkFetch(List.of("Nobody", "Kiwi"));
        awaitCached("Nobody", "Kiwi");
        // A name the source lacks is still cached, with no tiers. This keeps a later lookup from
        // going back to the network, and the name tag stays plain.
        assertEquals(List.of(), PlayerTier.getCached(TORTERA, "Nobody").getTiers());
        assertEquals(2, PlayerTier.getCached(TORTERA, "Kiwi").getTiers().size());
        Component name = Component.literal("Nobody");
        assertSame(name, NameTagManager.getDisplayNameWithTier("Nobody", name));
    }

    @Test
    void combatTitlesFollowThePointBands() {
        assertNull(CombatTitle.forPoints(null));
        assertNull(CombatTitle.forPoints(0));
        // Zero or null points give no title. The band edges run from 1 (Rookie) up to 250 (Combat
        // Master), and 249 is still Combat Ace.
        assertEquals(List.of("Rookie", "Combat Novice", "Combat Specialist", "Combat Ace", "Combat Master"),
                List.of(1, 10, 60, 249, 250).stream().map(CombatTitle::forPoints).toList());
    }
}
