/*
 * Unlike Minecraft's main, which parses its launch options and hands control to the client's own
 * render loop, this main ignores its arguments. It advances the game only by commands that a
 * separate thread reads from standard input, and it renders frames only during play.
 */
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_418;

/**
 * Stand-in for Minecraft's main class: opens the game and plays it by the commands typed on
 * standard input, one a line. The game thread runs queued tasks while it waits for the next one.
 */
public class Main {
    private static final String HELP = "Commands: play <seconds>, damage <amount>, click <label>, respawn, "
            + "config, set <translation key> <value>, save, quit";

    public static void main(String[] args) throws InterruptedException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("Input closed: " + e.getMessage());
            }
            lines.add("quit");
        }, "Command-Reader");
        reader.setDaemon(true);
        reader.start();

        class_310 game = new class_310();
        System.out.println("Game started. " + HELP);
        while (true) {
            game.runTasks();
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.isBlank()) {
                continue;
            }
            String[] words = line.trim().split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "play" -> play(game, Double.parseDouble(argument));
                    case "damage" -> damage(game, Float.parseFloat(argument));
                    case "click" -> {
                        if (game.screen != null && game.screen.click(argument)) {
                            System.out.println("Screen: " + game.screen);
                        } else {
                            System.out.println("No button: " + argument);
                        }
                    }
                    case "respawn" -> game.respawn();
                    case "config" -> {
                        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                            game.method_1507(api.getModConfigScreenFactory().create(game.screen));
                        }
                    }
                    case "quit" -> {
                        game.close();
                        System.out.println("Bye.");
                        return;
                    }
                    default -> {
                        if (game.screen == null || !game.screen.command(words[0], argument)) {
                            System.out.println("Unknown command: " + line + ". " + HELP);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Not a number: " + argument);
            }
        }
    }

    /**
     * Renders frames for that many seconds, about 60 a second.
     */
    private static void play(class_310 game, double seconds) throws InterruptedException {
        long frames = Math.round(seconds * 60);
        for (long i = 0; i < frames; i++) {
            long start = System.nanoTime();
            game.render();
            long left = 1_000_000_000L / 60 - (System.nanoTime() - start);
            if (left > 0) {
                TimeUnit.NANOSECONDS.sleep(left);
            }
        }
        System.out.println("Played " + frames + " frames.");
    }

    /**
     * Lowers the player's health; at 0 the game sets the death screen.
     */
    private static void damage(class_310 game, float amount) {
        float before = game.field_1724.health;
        game.field_1724.health = Math.max(0.0f, before - amount);
        System.out.println("Health: " + game.field_1724.health);
        // In Minecraft the death screen follows a death that the server reports; here it is set
        // directly when this command first takes health to 0.
        if (before > 0.0f && game.field_1724.health == 0.0f) {
            game.method_1507(new class_418(class_2561.method_43470("You Died!")));
        }
    }
}
