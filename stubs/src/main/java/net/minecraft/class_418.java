package net.minecraft;

/**
 * Stand-in for Minecraft's death screen: its init adds the Respawn button.
 */
public class class_418 extends class_437 {
    public class_418(class_2561 message) {
        super(message);
    }

    @Override
    protected void method_25426() {
        // Only Respawn here; the game also adds a title-screen button.
        method_37063(class_4185.method_46430(class_2561.method_43470("Respawn"), button -> class_310.method_1551().respawn()).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 72, 200, 20).method_46431());
    }
}
