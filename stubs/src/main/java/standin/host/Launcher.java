// Stand-in host (not part of the mod): Fabric Loader's part of starting the game. Starts the
// replacement servers, weaves the mixins named by every fabric.mod.json with the real Mixin, and
// starts Minecraft's stand-in through the game class loader. Usage: Launcher [PLAYER_NAME]
package standin.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import standin.server.TierServers;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        TierServers.start();

        MixinBootstrap.init();
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        IMixinTransformer transformer = service.createTransformer();
        MixinExtrasBootstrap.init();
        ClassLoader host = Launcher.class.getClassLoader();
        for (URL url : Collections.list(host.getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                JsonObject mod = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                if (!mod.has("mixins")) continue;
                // Each mixins entry is read as a plain string, whereas Fabric Loader also accepts
                // an object that names a config and an environment.
                for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
            }
        }
        // The side is fixed to client here, where Fabric Loader takes it from the environment it
        // was launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        service.enterPhase(MixinEnvironment.Phase.DEFAULT);

        ClassLoader game = new GameClassLoader(host, transformer);
        StandinMixinService.gameLoader = game;
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName("net.minecraft.client.main.Main", true, game)
                    .getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        System.exit(0);
    }
}
