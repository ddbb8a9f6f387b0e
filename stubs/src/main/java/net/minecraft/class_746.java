package net.minecraft;

/**
 * Stand-in for Minecraft's client player: its health, 20 when full.
 */
public class class_746 {
    public float health = 20.0f;

    /**
     * Health is a plain field here, not tracked entity data.
     */
    public float method_6032() {
        return health;
    }
}
