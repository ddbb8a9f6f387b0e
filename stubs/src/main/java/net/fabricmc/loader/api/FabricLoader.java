package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric Loader's FabricLoader: the game directory (the system property "game.dir",
 * else the working directory), its config folder, and the mods read from every fabric.mod.json on
 * the class path with their entrypoints.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();
    private ClassLoader gameLoader = FabricLoader.class.getClassLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("game.dir", "")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /**
     * Reads the mods through the class loader that the game and the mods are loaded by.
     */
    public void load(ClassLoader loader) throws IOException {
        gameLoader = loader;
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(in).getAsJsonObject());
            }
        }
    }

    public List<JsonObject> getMods() {
        return mods;
    }

    /**
     * Creates each mod's entrypoints under that key, through the game class loader.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) {
                continue;
            }
            for (JsonElement name : all.getAsJsonArray(key)) {
                try {
                    Class<?> entrypoint = Class.forName(name.getAsString(), true, gameLoader);
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Entrypoint " + name + " can't be created", e);
                }
            }
        }
        return entrypoints;
    }
}
