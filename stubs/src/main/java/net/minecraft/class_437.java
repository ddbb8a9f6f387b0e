package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's screen: a title, a size, and the buttons that its init adds.
 */
public class class_437 {
    protected final class_2561 title;
    public int field_22789;
    public int field_22790;
    private final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T button) {
        buttons.add(button);
        return button;
    }

    /**
     * Sizes the screen and runs its init, as the game does when it sets a screen.
     */
    public void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        method_25426();
    }

    /**
     * Presses the first button whose label holds that text; false when there is none.
     */
    public boolean click(String label) {
        for (class_4185 button : buttons) {
            if (button.toString().contains(label)) {
                button.press();
                return true;
            }
        }
        return false;
    }

    /**
     * A typed command that this screen handles itself; false when it has none of that name.
     */
    public boolean command(String name, String argument) {
        return false;
    }

    @Override
    public String toString() {
        return title + " " + buttons;
    }
}
