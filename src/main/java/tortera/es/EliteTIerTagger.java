/*
 * Common Fabric entry point whose only startup work is logging one info line through a logger
 * named by the mod id.
 */
package tortera.es;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EliteTIerTagger implements ModInitializer {
    public static final String MOD_ID       = "elite-tiertagger";
    /**
     * Logger output is tagged with MOD_ID, so log lines from this mod can be filtered by that id.
     */
    public static final Logger LOGGER       = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Hello Fabric world!");
    }
}
