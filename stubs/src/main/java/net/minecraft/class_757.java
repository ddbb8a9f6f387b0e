package net.minecraft;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft's game renderer: each frame is a grey background whose level is the frame
 * count (modulo 256), with an orange block (0xFF8000) in the top-left quarter.
 */
public class class_757 {
    private int frames;

    /**
     * Ignores all three arguments; the game draws the world and screen.
     */
    public void method_3192(float tickDelta, long startTime, boolean tick) {
        class_276 framebuffer = class_310.method_1551().method_1522();
        framebuffer.bindWrite();
        float grey = (frames++ % 256) / 255.0f;
        GL11.glClearColor(grey, grey, grey, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(0, framebuffer.field_1481 / 2, framebuffer.field_1482 / 2, framebuffer.field_1481 / 2);
        GL11.glClearColor(1.0f, 128 / 255.0f, 0.0f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        framebuffer.method_1242();
    }
}
