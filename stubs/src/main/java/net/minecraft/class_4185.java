package net.minecraft;

/**
 * Stand-in for Minecraft's button: a label, a press action, and whether it is active; pressing an
 * inactive button does nothing.
 */
public class class_4185 {
    public boolean field_22763 = true;
    private class_2561 message;
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void press() {
        if (field_22763) {
            onPress.onPress(this);
        }
    }

    @Override
    public String toString() {
        return "[" + message + (field_22763 ? "]" : " (inactive)]");
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /**
     * The button builder; the stand-in has no layout, so the position and size are not kept.
     */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress);
        }
    }
}
