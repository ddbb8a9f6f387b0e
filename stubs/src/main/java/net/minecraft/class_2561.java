/*
 * Translations come only from each mod's en_us.json, loaded once, not from the game's own or
 * chosen-language files.
 */
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Minecraft's text: a literal string, or a translation key that shows its label from
 * the mods' assets/<mod id>/lang/en_us.json, or the key itself when none has it.
 */
public final class class_2561 {
    private static Map<String, String> labels;

    private final String value;
    private final boolean translatable;

    private class_2561(String value, boolean translatable) {
        this.value = value;
        this.translatable = translatable;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, false);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, true);
    }

    /**
     * The translation key, or the literal string.
     */
    public String key() {
        return value;
    }

    @Override
    public String toString() {
        // Unlike Minecraft, whose toString gives a debug form, toString here gives the shown
        // label.
        return translatable ? labels().getOrDefault(value, value) : value;
    }

    private static synchronized Map<String, String> labels() {
        if (labels == null) {
            labels = new HashMap<>();
            for (var mod : FabricLoader.getInstance().getMods()) {
                String file = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
                try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream(file)) {
                    if (in != null) {
                        labels.putAll(new Gson().<Map<String, String>>fromJson(
                                new InputStreamReader(in, StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() {}.getType()));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return labels;
    }
}
