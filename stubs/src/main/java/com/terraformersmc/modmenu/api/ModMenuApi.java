package com.terraformersmc.modmenu.api;

/**
 * Stand-in for Mod Menu's API: a mod's "modmenu" entrypoint hands the game its settings screen.
 */
public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
