package com.quadarel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;
import org.junit.jupiter.api.Test;

/**
 * Each job, played in the program as the README starts it: the stand-in launcher with the mod's
 * mixins applied, in a process of its own with a game directory of its own under target/games.
 * The stand-in renderer draws a grey background whose level is the frame count, with an orange block
 * in the top-left quarter.
 */
class GameTest {
    private static final String SAVE = "\ud83c\udfac Save Last Breathes";
    private static final int ORANGE = 0xFF8000;

    @Test
    void startLoadsTheModAndWritesDefaultConfig() throws Exception {
        try (Game game = new Game("start")) {
            game.await("[Last Breathes] Client initialized. Ready to capture.");
            game.await("Game started.");
            assertFalse(game.output().contains("[mixin/WARN]"), game.output());
            JsonObject config = game.config();
            assertEquals(10, config.get("captureFps").getAsInt());
            assertTrue(config.get("recordOnDamageOnly").getAsBoolean());
        }
    }

    @Test
    void damagePlayDeathAndSaveWritesTheClip() throws Exception {
        try (Game game = new Game("save")) {
            game.send("play 1", "damage 5", "play 2", "damage 20");
            game.await("Screen: You Died! [[Respawn], [" + SAVE + "]]");
            game.send("play 1", "click " + SAVE);
            game.await("[Respawn], [\u23f3 Saving... (inactive)]");
            List<BufferedImage> frames = game.clip(game.await("[CHAT] [Last Breathes] death_"));
            assertTrue(frames.size() >= 10, "frames: " + frames.size());
            BufferedImage first = frames.get(0);
            BufferedImage last = frames.get(frames.size() - 1);
            assertEquals(426, first.getWidth());
            assertEquals(240, first.getHeight());
            assertColour(ORANGE, first.getRGB(100, 60));
            assertColour(ORANGE, last.getRGB(100, 60));
            // Oldest first, and only frames rendered after the hit (frame 60 on, which the codec
            // shows some 12 levels darker).
            int firstCount = grey(first.getRGB(320, 180));
            assertTrue(firstCount >= 40 && firstCount < grey(last.getRGB(320, 180)), "first frame " + firstCount);
            // The readbacks still pending at death (frames 160 to 179) are drained on the death screen.
            assertTrue(grey(last.getRGB(320, 180)) > 155, "last frame " + grey(last.getRGB(320, 180)));
        }
    }

    @Test
    void withoutDamageNothingIsSaved() throws Exception {
        try (Game game = new Game("undamaged")) {
            game.send("play 1", "damage 20");
            game.await("Screen: You Died! [[Respawn], [" + SAVE + "]]");
            game.send("click " + SAVE, "play 2");
            game.await("Played 120 frames.");
            assertFalse(game.output().contains("EXPORT STARTED"), game.output());
            assertFalse(Files.exists(game.dir.resolve("last-breathes")));
        }
    }

    @Test
    void respawnResumesCaptureWithAnEmptyBuffer() throws Exception {
        try (Game game = new Game("respawn")) {
            game.send("play 0.2", "damage 5", "play 2", "damage 20");
            game.await("Screen: You Died!");
            game.send("respawn");
            game.await("[Last Breathes] Record resuming...");
            game.send("damage 5", "play 1", "damage 20");
            game.await("Screen: You Died!");
            game.send("click Save");
            List<BufferedImage> frames = game.clip(game.await("[CHAT] [Last Breathes] death_"));
            // Frames 12 to 131 were the first life; at most the readbacks still pending at death
            // (20 frames) come from it.
            int firstCount = grey(frames.get(0).getRGB(320, 180));
            assertTrue(firstCount >= 90, "first frame " + firstCount);
        }
    }

    @Test
    void settingsScreenSavesTheJson() throws Exception {
        try (Game game = new Game("settings")) {
            game.send("config");
            game.await("Screen: Last Breathes Config [Enabled = true, Capture FPS = 10, Buffer Duration (seconds) = 10");
            game.send("set quadarel.config.capture_fps 30", "set quadarel.config.record_on_damage false",
                    "set quadarel.config.resolution_scale 75", "save");
            game.await("Screen: none");
            JsonObject config = game.config();
            assertEquals(30, config.get("captureFps").getAsInt());
            assertFalse(config.get("recordOnDamageOnly").getAsBoolean());
            assertEquals(0.75, config.get("resolutionScale").getAsDouble(), 1e-6);
        }
    }

    private static int grey(int rgb) {
        return (rgb >> 8) & 0xFF;
    }

    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            assertTrue(Math.abs(difference) <= 12, String.format("expected %06X, got %06X", expected, actual & 0xFFFFFF));
        }
    }

    /**
     * The program, started with the typed commands going to its standard input.
     */
    private static final class Game implements AutoCloseable {
        final Path dir;
        private final Process process;
        private final Writer input;
        private final List<String> lines = new ArrayList<>();

        Game(String name) throws IOException {
            dir = Path.of("target", "games", name).toAbsolutePath();
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(dir);
            String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            process = new ProcessBuilder(java, "-Dgame.dir=" + dir, "-cp", System.getProperty("java.class.path"),
                    "net.fabricmc.loader.launch.Launcher").redirectErrorStream(true).start();
            input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = out.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // The process ended.
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(String... commands) throws IOException {
            for (String command : commands) {
                input.write(command + "\n");
            }
            input.flush();
        }

        /**
         * Waits for the first line that holds the text, and returns it.
         */
        String await(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + 60_000;
            synchronized (lines) {
                while (System.currentTimeMillis() < end) {
                    for (String line : lines) {
                        if (line.contains(text)) {
                            return line;
                        }
                    }
                    lines.wait(500);
                }
            }
            return fail("No line with \"" + text + "\" in:\n" + output());
        }

        String output() {
            synchronized (lines) {
                return String.join("\n", lines);
            }
        }

        JsonObject config() throws IOException {
            return JsonParser.parseString(Files.readString(dir.resolve("config/last-breathes.json"))).getAsJsonObject();
        }

        /**
         * Decodes the clip that the chat line names.
         */
        List<BufferedImage> clip(String chatLine) throws Exception {
            String name = chatLine.substring(chatLine.indexOf("death_"));
            List<BufferedImage> frames = new ArrayList<>();
            FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(dir.resolve("last-breathes/" + name).toFile()));
            for (Picture picture; (picture = grab.getNativeFrame()) != null; ) {
                frames.add(AWTUtil.toBufferedImage(picture));
            }
            return frames;
        }

        @Override
        public void close() throws Exception {
            send("quit");
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
