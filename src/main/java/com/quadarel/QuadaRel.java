/*
 * Holds the mod's identifier, display name and the logger other classes share; the common
 * initializer leaves all setup to client code.
 */
package com.quadarel;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Last Breathes — Main common entrypoint
 */
public class QuadaRel implements ModInitializer {
    public static final String MOD_ID = "last-breathes";
    public static final String MOD_NAME = "Last Breathes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    @Override
    public void onInitialize() {
    }
}
