package com.quadarel.client;

import com.quadarel.QuadaRel;
import com.quadarel.client.capture.FrameCaptureManager;
import com.quadarel.client.config.QuadaRelConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Last Breathes — Client entrypoint
 * Initializes client-side systems: Config, Screen capture (FrameRing)
 */
@Environment(EnvType.CLIENT)
public class QuadaRelClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Load configuration
        QuadaRelConfig.getInstance();

        // Initialize Frame Capture Manager
        // Config is loaded before this call because initialize reads the config singleton and
        // validates it.
        FrameCaptureManager.getInstance().initialize();

        // MOD_NAME fills the {} placeholder, so the prefix matches the display name.
        QuadaRel.LOGGER.info("[{}] Client initialized. Ready to capture.", QuadaRel.MOD_NAME);
    }
}
