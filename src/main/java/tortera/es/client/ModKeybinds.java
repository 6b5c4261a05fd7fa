package tortera.es.client;

import com.mojang.blaze3d.platform.InputConstants;

import tortera.es.client.config.TierTagConfig;
import tortera.es.client.gui.TierPanelScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Keybindings for the mod.
 *
 * <ul>
 *   <li><b>Cycle Mode</b> — cycles through display modes (Highest → UHC → ... → Disabled → Highest).
 *       Displays an overlay action bar message confirming the new mode.</li>
 *   <li><b>Cycle Provider</b> — switches to the next tier list source and shows it in the action bar.</li>
 *   <li><b>Open Panel</b> — opens the {@link TierPanelScreen}.</li>
 * </ul>
 */
public final class ModKeybinds {

    /**
     * Uses the same "elite-tiertagger" namespace as MOD_ID and the config id.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.tryBuild("elite-tiertagger", "main")
    );

    /**
     * InputConstants.UNKNOWN leaves the key unbound until the player assigns one in the controls
     * screen.
     */
    private static final KeyMapping CYCLE_MODE_KEY = new KeyMapping(
            "key.elite-tiertagger.cycle_mode",
            InputConstants.UNKNOWN.getValue(),
            CATEGORY
    );

    private static final KeyMapping CYCLE_PROVIDER_KEY = new KeyMapping(
            "key.elite-tiertagger.cycle_provider",
            InputConstants.UNKNOWN.getValue(),
            CATEGORY
    );

    private static final KeyMapping OPEN_PANEL_KEY = new KeyMapping(
            "key.elite-tiertagger.open_panel",
            InputConstants.UNKNOWN.getValue(),
            CATEGORY
    );

    private ModKeybinds() {}

    /** Registers all keybindings and the tick handler. Called once from {@link tortera.es.client.EliteTIerTaggerClient}. */
    public static void register() {
        KeyMappingHelper.registerKeyMapping(CYCLE_MODE_KEY);
        KeyMappingHelper.registerKeyMapping(CYCLE_PROVIDER_KEY);
        KeyMappingHelper.registerKeyMapping(OPEN_PANEL_KEY);

        // Runs after every client tick. Each consumeClick() drains one queued press, so three
        // presses in one tick advance three steps but show one message.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Consume all queued presses in one tick
            // Only show feedback once even if cycled multiple times in one tick
            boolean changed = false;
            while (CYCLE_MODE_KEY.consumeClick()) {
                TierTagConfig.get().cycleDisplay();
                changed = true;
            }

            if (changed) {
                showFeedback(client);
            }

            boolean providerChanged = false;
            while (CYCLE_PROVIDER_KEY.consumeClick()) {
                TierTagConfig.get().cycleProvider();
                providerChanged = true;
            }
            if (providerChanged) {
                showProviderFeedback(client);
            }

            // Each queued press builds a new screen, and only the last one set stays open.
            while (OPEN_PANEL_KEY.consumeClick()) {
                client.setScreen(new TierPanelScreen());
            }
        });
    }

    /**
     * Displays the current tier list source as a floating action-bar (overlay) message.
     */
    private static void showProviderFeedback(Minecraft client) {
        // With no HUD or player there is nowhere to show feedback. The cycle has already been
        // applied and saved by then.
        if (client.gui == null || client.player == null) return;

        Component source = Component.literal(TierTagConfig.get().tierListSource.getDisplayName())
                .withStyle(ChatFormatting.AQUA);

        client.gui.setOverlayMessage(
                Component.translatable("key.elite-tiertagger.cycle_provider.feedback", source),
                false
        );
    }

    /**
     * Displays the current tag display mode as a floating action-bar (overlay) message.
     */
    private static void showFeedback(Minecraft client) {
        if (client.gui == null || client.player == null) return;

        TierTagConfig cfg = TierTagConfig.get();
        Component state;

        // Disabled is checked first because displayMode keeps its last value while tags are off.
        if (!cfg.enabled) {
            state = Component.translatable("key.elite-tiertagger.cycle_mode.disabled")
                    .withStyle(ChatFormatting.RED);
        } else if (cfg.displayMode == TierTagConfig.DisplayMode.HIGHEST) {
            state = Component.translatable("key.elite-tiertagger.cycle_mode.highest")
                    .withStyle(ChatFormatting.GREEN);
        } else {
            // Not null here: only HIGHEST maps to null, and that case is handled above.
            GameMode mode = cfg.displayMode.toGameMode();
            state = Component.literal(mode.getSymbol()).withStyle(ChatFormatting.WHITE)
                    .append(Component.literal(" " + mode.getName()).withStyle(ChatFormatting.AQUA));
        }

        // false shows the message in its own colors, without the animated tint.
        client.gui.setOverlayMessage(
                Component.translatable("key.elite-tiertagger.cycle_mode.feedback", state),
                false
        );
    }
}
