package com.quadarel.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quadarel.QuadaRel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Mod configuration class.
 * Uses Gson to store settings in a JSON file.
 */
@Environment(EnvType.CLIENT)
public class QuadaRelConfig {

    /**
     * Pretty printing keeps the saved JSON readable for editing by hand; parsing does not depend
     * on it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("last-breathes.json");

    private static QuadaRelConfig INSTANCE;

    // ======================== Settings ========================

    /** Target FPS for capturing — default 10 */
    public int captureFps = 10;

    /** Recording duration in seconds (buffer size) */
    public int bufferDurationSeconds = 10;

    /** Resolution scale factor (1.0 = Full, 0.5 = Half) */
    public float resolutionScale = 0.5f;

    /** JPEG compression quality (0.1 - 1.0) */
    public float jpegQuality = 0.7f;

    // ======================== Dual Buffer Settings  ========================

    /** Only record when player is taking damage */
    public boolean recordOnDamageOnly = true;

    /** How many seconds to record after taking the last hit of damage (trail buffer) */
    public int recordAfterDamageSeconds = 10;

    // ======================== Other Settings ========================

    /** Output directory */
    public String outputDirectory = "";

    /** Show notification on death */
    public boolean showDeathNotification = true;

    /** Is recording enabled */
    public boolean enabled = true;

    // ======================== Methods ========================

    public static QuadaRelConfig getInstance() {
        // Lazy and unsynchronized, so the first call should happen on the client thread before any
        // background thread reads the config.
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public static QuadaRelConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Fields missing from the JSON keep the defaults set by the initializers, so an
                // older file still loads.
                INSTANCE = GSON.fromJson(json, QuadaRelConfig.class);
                // An empty file parses to null; fall back to defaults in that case
                if (INSTANCE != null) {
                    QuadaRel.LOGGER.info("[{}] Configuration loaded.", QuadaRel.MOD_NAME);
                    return INSTANCE;
                }
            } catch (Exception e) {
                QuadaRel.LOGGER.warn("[{}] Failed to read configuration, using defaults: {}",
                        QuadaRel.MOD_NAME, e.getMessage());
            }
        }
        // Reached when the file is absent, empty or unreadable; writing the defaults back replaces
        // a broken file with a valid one.
        INSTANCE = new QuadaRelConfig();
        INSTANCE.save();
        return INSTANCE;
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell whether the write succeeded.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
            QuadaRel.LOGGER.info("[{}] Configuration saved: {}", QuadaRel.MOD_NAME, CONFIG_PATH);
        } catch (IOException e) {
            QuadaRel.LOGGER.error("[{}] Failed to save configuration!", QuadaRel.MOD_NAME, e);
        }
    }

    /**
     * Returns output directory path.
     * Uses the "last-breathes" folder in the game directory if not specified.
     */
    public Path getOutputPath() {
        // A null or empty value falls back to the game directory; a relative path is resolved
        // against the working directory.
        if (outputDirectory != null && !outputDirectory.isEmpty()) {
            return Path.of(outputDirectory);
        }
        return FabricLoader.getInstance().getGameDir().resolve("last-breathes");
    }

    /**
     * Calculates buffer capacity based on FPS and duration.
     */
    public int getBufferCapacity() {
        // Frames held in the buffer, e.g. 10 fps × 10 s = 100 frames, and at most 60 × 60 = 3600
        // after validate().
        return captureFps * bufferDurationSeconds;
    }

    /**
     * Validates settings — corrects out-of-range values.
     */
    public void validate() {
        // Each value is clamped into range rather than rejected, e.g. a captureFps of 120 becomes
        // 60 and a 0 becomes 5.
        captureFps = Math.max(5, Math.min(60, captureFps));
        bufferDurationSeconds = Math.max(3, Math.min(60, bufferDurationSeconds));
        resolutionScale = Math.max(0.25f, Math.min(1.0f, resolutionScale));
        jpegQuality = Math.max(0.1f, Math.min(1.0f, jpegQuality));

        recordAfterDamageSeconds = Math.max(5, Math.min(60, recordAfterDamageSeconds));
    }
}
