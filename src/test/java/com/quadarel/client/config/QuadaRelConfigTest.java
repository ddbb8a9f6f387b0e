package com.quadarel.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/**
 * The config file is <game dir>/config/last-breathes.json; the tests' game directory is
 * target/unit.
 */
class QuadaRelConfigTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("last-breathes.json");

    @Test
    void validateClampsEachSetting() {
        QuadaRelConfig config = new QuadaRelConfig();
        config.captureFps = 120;
        config.bufferDurationSeconds = 0;
        config.resolutionScale = 2.0f;
        config.jpegQuality = 0.0f;
        config.recordAfterDamageSeconds = 100;
        config.validate();
        assertEquals(60, config.captureFps);
        assertEquals(3, config.bufferDurationSeconds);
        assertEquals(1.0f, config.resolutionScale);
        assertEquals(0.1f, config.jpegQuality);
        assertEquals(60, config.recordAfterDamageSeconds);
    }

    @Test
    void emptyOrBrokenFileFallsBackToDefaultsAndIsWrittenBack() throws Exception {
        for (String content : new String[] {"", "{ broken"}) {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, content);
            QuadaRelConfig config = QuadaRelConfig.load();
            assertEquals(10, config.captureFps);
            assertTrue(Files.readString(FILE).contains("\"captureFps\": 10"), content);
        }
    }

    @Test
    void fieldsMissingFromAnOlderFileKeepTheirDefaults() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"captureFps\": 30}");
        QuadaRelConfig config = QuadaRelConfig.load();
        assertEquals(30, config.captureFps);
        assertEquals(10, config.bufferDurationSeconds);
        assertTrue(config.recordOnDamageOnly);
    }
}
