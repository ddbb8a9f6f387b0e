package me.shedaniel.clothconfig2.gui;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Stand-in for Cloth Config's settings screen: "set <translation key> <value>" moves one entry,
 * and "save" hands every value to its save consumer, runs the saving runnable and returns to the
 * parent screen.
 */
public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final Runnable savingRunnable;
    private final List<AbstractConfigListEntry<?>> entries;

    public ClothConfigScreen(class_2561 title, class_437 parent, Runnable savingRunnable,
            List<AbstractConfigListEntry<?>> entries) {
        super(title);
        this.parent = parent;
        this.savingRunnable = savingRunnable;
        this.entries = entries;
    }

    @Override
    public boolean command(String name, String argument) {
        if (name.equals("save")) {
            entries.forEach(AbstractConfigListEntry::save);
            if (savingRunnable != null) {
                savingRunnable.run();
            }
            class_310.method_1551().method_1507(parent);
            return true;
        }
        if (!name.equals("set")) {
            return false;
        }
        String[] keyAndValue = argument.split("\\s+", 2);
        for (AbstractConfigListEntry<?> entry : entries) {
            if (entry.getFieldName().key().equals(keyAndValue[0]) && keyAndValue.length == 2) {
                entry.setValue(keyAndValue[1]);
                System.out.println("Set " + entry);
                return true;
            }
        }
        System.out.println("No setting: " + argument);
        return true;
    }

    @Override
    public String toString() {
        return title + " " + entries;
    }
}
