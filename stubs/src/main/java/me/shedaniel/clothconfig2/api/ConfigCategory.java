package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Cloth Config's category: the entries in the order they were added.
 */
public class ConfigCategory {
    final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }
}
