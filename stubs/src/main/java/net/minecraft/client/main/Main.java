// Stand-in for Minecraft's game start (not the real class): makes the client, has Fabric Loader's
// stand-in run the mods' "main" then "client" entrypoints, then takes typed lines from stdin in
// place of the player's keyboard and mouse:
//   join NAME...  key NAME  click LABEL  type N TEXT  wait SECONDS  show  names  config  quit
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The player name is the first argument as it stands, else Steve; Minecraft's own start
        // reads the name from its --username option instead.
        Minecraft mc = new Minecraft(args.length > 0 ? args[0] : "Steve");
        FabricLoader loader = FabricLoader.getInstance();
        // The client thread is already ticking while these run, so a tick can come before the mods
        // register their listeners; Fabric Loader runs these entrypoints during the client's
        // construction, before it ticks.
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1].trim() : "";
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "join" -> join(mc, arg);
                case "key" -> key(mc, arg);
                case "click" -> onClient(mc, () -> click(mc, arg));
                case "type" -> onClient(mc, () -> type(mc, arg));
                case "wait" -> Thread.sleep((long) (Double.parseDouble(arg) * 1000));
                case "show" -> onClient(mc, () -> show(mc));
                case "names" -> onClient(mc, () -> names(mc));
                case "config" -> onClient(mc, () -> config(mc, loader));
                case "quit" -> {
                    return;
                }
                case "" -> { }
                default -> System.out.println("unknown input: " + line);
            }
        }
    }

    /** Runs the task on the client thread and waits for it. */
    private static void onClient(Minecraft mc, Runnable task) {
        CompletableFuture.runAsync(task, mc::execute).exceptionally(e -> {
            e.printStackTrace();
            return null;
        }).join();
    }

    private static void join(Minecraft mc, String names) {
        Set<String> online = new LinkedHashSet<>();
        online.add(mc.player.getName().getString());
        online.addAll(List.of(names.split("\\s+")));
        online.remove("");
        List<PlayerInfo> players = new ArrayList<>();
        online.forEach(name -> players.add(new PlayerInfo(new GameProfile(name))));
        ClientPacketListener connection = new ClientPacketListener(players);
        mc.setConnection(connection);
        System.out.println("joined a server with " + String.join(", ", online));
        // Listeners get null as the packet sender; Fabric API hands JOIN listeners a sender for
        // the new connection.
        onClient(mc, () -> ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, null, mc));
    }

    private static void key(Minecraft mc, String name) throws InterruptedException {
        KeyMapping mapping = KeyMapping.ALL.get(name);
        if (mapping == null) {
            System.out.println("no key mapping " + name);
            return;
        }
        onClient(mc, mapping::click);
        // The press is handled at the end of the next tick.
        Thread.sleep(120);
    }

    private static void click(Minecraft mc, String label) {
        if (mc.screen == null) {
            System.out.println("no screen is open");
            return;
        }
        for (AbstractWidget widget : mc.screen.children()) {
            if (widget instanceof Button button && label.equals(button.getMessage().getString())) {
                if (!button.active) System.out.println("the button is inactive");
                button.onPress();
                return;
            }
        }
        System.out.println("no button " + label);
    }

    private static void type(Minecraft mc, String arg) {
        String[] parts = arg.split(" ", 2);
        List<EditBox> boxes = mc.screen == null ? List.of() : mc.screen.children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        int index = Integer.parseInt(parts[0]) - 1;
        if (index < 0 || index >= boxes.size()) {
            System.out.println("no text box " + parts[0]);
            return;
        }
        boxes.get(index).setValue(parts.length > 1 ? parts[1] : "");
    }

    private static void show(Minecraft mc) {
        if (mc.screen == null) {
            System.out.println("no screen is open");
            return;
        }
        System.out.println("screen: " + mc.screen.getTitle().getString());
        mc.screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0f);
    }

    private static void names(Minecraft mc) {
        ClientPacketListener connection = mc.getConnection();
        if (connection == null) {
            System.out.println("not connected");
            return;
        }
        for (PlayerInfo info : connection.getOnlinePlayers()) {
            String name = info.getProfile().name();
            // Other players become bare Player objects made from their profiles; in Minecraft the
            // client holds them as remote player entities, loaded only while they are near.
            Player player = name.equals(mc.player.getName().getString()) ? mc.player : new Player(info.getProfile());
            print("name tag", player.getDisplayName());
            print("tab list", new PlayerTabOverlay().getNameForDisplay(info));
            // The bound chat type carries the name only; Minecraft's also carries the chat type
            // itself and an optional target name.
            print("chat", new ChatType.Bound(Component.literal(name)).name());
        }
    }

    /** Prints the text, then the colour of each coloured part. */
    private static void print(String where, Component text) {
        System.out.println(where + ": " + text.getString());
        List<String> colours = new ArrayList<>();
        collectColours(text, colours);
        if (!colours.isEmpty()) System.out.println("  colours: " + String.join(", ", colours));
    }

    private static void collectColours(Component text, List<String> colours) {
        if (text.getStyle().getColor() != null && !text.getContents().isEmpty()) {
            colours.add(String.format("#%06X \"%s\"", text.getStyle().getColor().getValue(), text.getContents()));
        }
        text.getSiblings().forEach(s -> collectColours(s, colours));
    }

    private static void config(Minecraft mc, FabricLoader loader) {
        for (ModMenuApi api : loader.getEntrypoints("modmenu", ModMenuApi.class)) {
            mc.setScreen(api.getModConfigScreenFactory().create(mc.screen));
        }
    }
}
