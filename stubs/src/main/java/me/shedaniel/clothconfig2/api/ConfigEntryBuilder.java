package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.class_2561;

/**
 * Stand-in for Cloth Config's entry builder: a toggle, and a slider that keeps its value within
 * its min and max.
 */
public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(class_2561 label, boolean value) {
        return new FieldBuilder<>(label, value, Boolean::parseBoolean);
    }

    public FieldBuilder<Integer> startIntSlider(class_2561 label, int value, int min, int max) {
        return new FieldBuilder<>(label, Math.max(min, Math.min(max, value)),
                text -> Math.max(min, Math.min(max, Integer.parseInt(text))));
    }
}
