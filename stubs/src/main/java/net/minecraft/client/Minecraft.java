// Stand-in for Minecraft's client (not the real class): a local player, the HUD, one font, the
// current screen at a fixed GUI size, the connection once joined, and a client thread that ticks
// 20 times a second.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final LocalPlayer player;
    public Screen screen;
    private volatile ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final ScheduledExecutorService clientThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Render thread");
        t.setDaemon(true);
        return t;
    });

    public Minecraft(String playerName) {
        instance = this;
        player = new LocalPlayer(new GameProfile(playerName));
        clientThread.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    private void tick() {
        try {
            // The end-tick event fires before the screen ticks here; Fabric API fires it at the
            // end of the client tick, after the screen.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
            if (screen != null) screen.tick();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Runs the task on the client thread. */
    public void execute(Runnable task) {
        clientThread.execute(task);
    }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(GUI_WIDTH, GUI_HEIGHT);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
