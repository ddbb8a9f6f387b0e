package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/**
 * Stand-in for Cloth Config's field builders. The stand-in screen has no reset button and no
 * tooltips, so the default value and the tooltip are not kept.
 */
public class FieldBuilder<T> {
    private final class_2561 label;
    private final T value;
    private final Function<String, T> parser;
    private Consumer<T> saveConsumer = value -> { };

    public FieldBuilder(class_2561 label, T value, Function<String, T> parser) {
        this.label = label;
        this.value = value;
        this.parser = parser;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        return this;
    }

    public FieldBuilder<T> setTooltip(class_2561 tooltip) {
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(label, value, parser, saveConsumer);
    }
}
