package net.minecraft;

/**
 * Stand-in for Minecraft's chat: prints each message, without its formatting codes.
 */
public class class_338 {
    public void method_1812(class_2561 message) {
        // Only prints; the game also shows it in the chat.
        System.out.println("[CHAT] " + message.toString().replaceAll("\u00a7.", ""));
    }
}
