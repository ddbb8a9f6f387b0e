package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

/**
 * Stand-in for Minecraft's client: a GLFW window with an OpenGL context, the framebuffer the
 * renderer draws into, the player, the world, the HUD, the open screen, and the tasks that other
 * threads hand the game thread.
 */
public class class_310 implements Executor {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static class_310 instance;

    public final class_746 field_1724 = new class_746();
    public final class_638 field_1687 = new class_638();
    public final class_329 field_1705 = new class_329();
    public class_437 screen;

    private final long window;
    private final class_276 framebuffer;
    private final class_757 renderer = new class_757();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW can't start: no display (set DISPLAY)");
        }
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft (stand-in)", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("No window with an OpenGL context");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        framebuffer = new class_276(WIDTH, HEIGHT);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    @Override
    public void execute(Runnable task) {
        // Always queues, even on the game thread, where the game's client runs the task at once.
        tasks.add(task);
    }

    /**
     * Sets the screen, or none, and sizes and initializes it.
     */
    public void method_1507(class_437 screen) {
        // Setting no screen never opens the death screen or title screen here, as the game does.
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
        System.out.println("Screen: " + (screen != null ? screen : "none"));
    }

    /**
     * Restores full health and sets no screen.
     */
    public void respawn() {
        field_1724.health = 20.0f;
        method_1507(null);
    }

    /**
     * Renders one frame into the framebuffer, shows it in the window, then runs the queued tasks.
     */
    public void render() {
        renderer.method_3192(1.0f, System.nanoTime(), true);
        framebuffer.show();
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
        runTasks();
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void close() {
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
