package tortera.es.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Integrates with Mod Menu to expose the {@link TierTagConfig} settings GUI.
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes its current screen as the parent for the generated config screen.
        return TierTagConfig::createScreen;
    }
}
