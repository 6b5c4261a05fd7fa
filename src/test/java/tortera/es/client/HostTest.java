/*
 * Drives the whole mod as a player would. Each test launches standin.host.Launcher in a child JVM
 * over a fresh temporary game directory and writes it a script of commands on stdin. join adds
 * players, wait pauses so background fetches can finish, names and show print what is drawn, and
 * click, type and key lines work the screens and key mappings. The test then checks the merged
 * transcript and the config.json the run left behind. A second run in the same test reuses the
 * directory, which is how persistence across a restart is checked.
 */
package tortera.es.client;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mod as a player meets it: started by the stand-in host in a child process (Mixin's
 * transformer can be made once per JVM), its mixins woven by the real Mixin, fed typed input,
 * against the replacement servers.
 */
class HostTest {
    /**
     * Script lines that press the mod's key mappings by name, shared by the tests below.
     */
    private static final String MODE = "key key.elite-tiertagger.cycle_mode";
    private static final String PROVIDER = "key key.elite-tiertagger.cycle_provider";
    private static final String PANEL = "key key.elite-tiertagger.open_panel";

    /**
     * JUnit gives each test method its own directory, so the runs inside one test share a config
     * while separate tests never do.
     */
    @TempDir
    Path game;

    /**
     * Runs one host session to its end and returns everything it printed, or fails if it does not
     * exit cleanly.
     */
    private String run(String... lines) throws Exception {
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.gameDir=" + game, "-cp", System.getProperty("java.class.path"), "standin.host.Launcher", "Steve")
                .redirectErrorStream(true).start();
        // A closing quit is appended, and closing the writer ends the child's input, so a script
        // without quit cannot leave it waiting.
        try (Writer in = new OutputStreamWriter(host.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\nquit\n");
        }
        // The output is read to its end before waiting, so the child never stalls on a full pipe.
        String out = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(host.waitFor(30, TimeUnit.SECONDS));
        // The transcript is the failure message, so a crash shows what the host printed.
        assertEquals(0, host.exitValue(), out);
        return out;
    }

    /**
     * Substring checks, so one assertion can match any part of a line; a trailing newline in a
     * part pins it to the end of a line.
     */
    private static void assertShows(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
    }

    private String config() throws Exception {
        return Files.readString(game.resolve("config/elite-tiertagger/config.json"));
    }

    @Test
    void startLoadsConfigAndPrefetchesOnlinePlayersAfterJoin() throws Exception {
        // No config exists before this run, so finding one with the defaults shows that the run
        // wrote it.
        String out = run("join Alex", "wait 4", "names");
        assertShows(out, "Hello Fabric world!", "Cached tier (TORTERA) for Alex", "name tag: ♦ LT1 | Alex");
        assertShows(config(), "\"enabled\": true", "\"displayMode\": \"HIGHEST\"");
    }

    @Test
    void tagsNameTagsTabListAndChatOnceTheBatchedFetchIsCached() throws Exception {
        String out = run("join Alex Bolt Moss", "names", "wait 4", "names");
        // The transcript is split at the echo of the first wait: before it the names are untagged
        // because nothing is cached yet, after it the tags appear.
        String before = out.substring(0, out.indexOf("> wait")), after = out.substring(out.indexOf("> wait"));
        assertShows(before, "name tag: Steve", "tab list: Alex", "chat: Bolt");
        // The second part checks the styling: a white glyph, the tier in its colour and a grey
        // separator. Moss has no TorteRa entry, so his line must end right after the name.
        assertShows(after, "name tag: ⚔ HT2 | Steve", "#FFFFFF \"⚔ \", #00CED1 \"HT2\", #AAAAAA \" | \"",
                "tab list: ♦ LT1 | Alex", "chat: ⚒ RHT3 | Bolt", "name tag: Moss\n");
    }

    @Test
    void cycleModeKeyShowsTheModeAndKeepsItAfterARestart() throws Exception {
        // One press moves from HIGHEST to UHC, the first mode after it. Steve's UHC tier shows,
        // while Alex, with no UHC entry, stays plain.
        assertShows(run("join Alex", "wait 4", MODE, "names"),
                "action bar: Tier tags: ♥ UHC", "name tag: ♥ LT3 | Steve", "name tag: Alex\n");
        assertShows(config(), "\"displayMode\": \"UHC\"");
        // This second run in the same directory starts with the saved mode.
        assertShows(run("join", "wait 4", "names"), "name tag: ♥ LT3 | Steve");
    }

    @Test
    void cycleProviderKeyWrapsAroundTheThreeLists() throws Exception {
        // The first press, before any fetch, switches to MCTiers, which does list Moss. Two more
        // presses pass PvPTiers and wrap back to TorteRa.
        String out = run(PROVIDER, "join Moss", "wait 4", "names", PROVIDER, PROVIDER);
        assertShows(out, "action bar: Tier list: MCTiers", "name tag: ✧ HT4 | Moss",
                "action bar: Tier list: PvPTiers", "action bar: Tier list: TorteRa");
    }

    @Test
    void panelShowsTheLocalPlayersProfileRanksModelAndLinks() throws Exception {
        String out = run(PANEL, "wait 2", "show");
        // These values match TorteRa's profile of Steve as read in TierSourcesTest.
        assertShows(out, "screen: Tier Panel", "Profile of Steve", "entity Steve", "#FFFFFF #14", "Total points",
                "#55FF55 120", "#FFFFFF DE", "⚔ Sword", "#00CED1 HT2", "#FFFFFF RHT4", "⚒ Axe", "#E7DFCD ???",
                "TorteRa  tierhub.example", "Discord  discord.sample-mod.example");
    }

    @Test
    void panelSearchShowsAnotherPlayersProfileAndSkinRender() throws Exception {
        // Another player's profile draws a skin image instead of a live entity model.
        String out = run(PANEL, "type 1 Bolt", "click ⌕", "wait 2", "show");
        assertShows(out, "Profile of Bolt", "#55FF55 18", "#90EE90 RHT3", "blit elite-tiertagger:skin_render_", " 169,100 65x157\n");
        assertFalse(out.contains("entity"));
    }

    @Test
    void panelArrowsSwitchTheListAndRequestTheProfileAgain() throws Exception {
        // One right arrow shows MCTiers. Two left arrows then pass TorteRa to reach PvPTiers, and
        // each switch fetches the profile again.
        String out = run(PANEL, "wait 2", "click >", "wait 2", "show", "click <", "click <", "wait 2", "show");
        assertShows(out, "Cached profile (MCTIERS) for Steve", "MCTiers  mctiers.com", "#FFFFFF #9",
                "Cached profile (PVPTIERS) for Steve", "PvPTiers  pvptiers.com");
        // The panel's arrows change the configured source itself, not only the view.
        assertShows(config(), "\"tierListSource\": \"PVPTIERS\"");
    }

    @Test
    void panelRefreshRefetchesAndCoolsDown() throws Exception {
        String out = run(PANEL, "wait 2", "click ↺", "wait 0.5", "show", "click 10s", "wait 1");
        // Splitting on the log line gives one more piece than there are matches, so 2 means the
        // opening fetch and the refresh each cached once.
        assertEquals(2, out.split("Cached profile \\(TORTERA\\) for Steve").length - 1, out);
        // After a refresh the button shows its countdown and ignores clicks.
        assertShows(out, "#A0A0A0 10s", "the button is inactive");
    }

    @Test
    void panelButtonsOpenCompareAndConfigAndClose() throws Exception {
        // Back and Done return to the screen that opened each one; Done on the panel closes it.
        String out = run(PANEL, "click Compare", "show", "click Back", "click ⚙", "show", "click Done", "show", "click Done", "show");
        assertShows(out, "screen: Compare Players", "[Steve]", "screen: elite-tiertagger:config\n", "screen: Tier Panel",
                "no screen is open");
    }

    @Test
    void panelLinksOpenDiscordAndTheEncodedWebProfile() throws Exception {
        String out = run(PANEL, "click Discord", "type 1 Bo lt", "click ⌕", "click View profile");
        // The space in the searched name reaches the profile link form-encoded as a plus sign.
        assertShows(out, "open in browser: https://discord.sample-mod.example", "open in browser: https://namemc.com/profile/Bo+lt");
    }

    @Test
    void compareScreenShowsBothPlayersSideBySide() throws Exception {
        String out = run(PANEL, "type 1 Bolt", "click ⌕", "click Compare", "type 2 Alex", "click ⇄", "wait 2", "show",
                "click ↺", "wait 0.5", "show", "click ⚙", "click Done", "click Back", "show");
        // The right-hand player's render is mirrored. Refresh starts the same countdown here, and
        // leaving the config and compare screens lands back on the panel.
        assertShows(out, "408,94 66x159 mirrored", "#E7DFCD 18", "#55FF55 64",
                "#87CEEB LT2", "#FFFF00 LT1", "#A0A0A0 10s", "screen: Tier Panel");
    }

    @Test
    void configScreenTogglesTagsOffAndKeepsItAfterARestart() throws Exception {
        // Each click steps one field, so enabled turns false and displayMode moves to UHC. Done
        // saves, and with tags off Alex stays plain even once cached.
        String out = run("config", "show", "click enabled: true", "click displayMode: HIGHEST", "click Done", "join Alex", "wait 4", "names");
        assertShows(out, "enabled: true", "tierListSource: TORTERA", "lt5Color: #A9A9A9", "name tag: Alex\n");
        assertShows(config(), "\"enabled\": false", "\"displayMode\": \"UHC\"");
        assertShows(run("join Alex", "wait 4", "names"), "name tag: Alex\n");
    }

    @Test
    void tierColoursComeFromTheConfigFile() throws Exception {
        Files.createDirectories(game.resolve("config/elite-tiertagger"));
        // A file holding one key: the other fields keep their defaults.
        Files.writeString(game.resolve("config/elite-tiertagger/config.json"), "{\"ht2Color\": \"#123456\"}");
        // The colour from the file reaches both the name tag and the panel.
        assertShows(run("join", "wait 4", "names", PANEL, "wait 2", "show"), "#123456 \"HT2\"", "#123456 HT2");
    }
}
