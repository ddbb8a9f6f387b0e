package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * Stand-in for Cloth Config's entry: a label, the value shown, how a typed value is read, and
 * where the value goes on save.
 */
public class AbstractConfigListEntry<T> {
    private final class_2561 label;
    private T value;
    private final Function<String, T> parser;
    private final Consumer<T> saveConsumer;

    public AbstractConfigListEntry(class_2561 label, T value, Function<String, T> parser, Consumer<T> saveConsumer) {
        this.label = label;
        this.value = value;
        this.parser = parser;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return label;
    }

    public void setValue(String text) {
        value = parser.apply(text);
    }

    public void save() {
        saveConsumer.accept(value);
    }

    @Override
    public String toString() {
        return label + " = " + value;
    }
}
