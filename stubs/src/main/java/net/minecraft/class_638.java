package net.minecraft;

/**
 * Stand-in for Minecraft's client world; the stand-in game is always in one.
 */
public class class_638 {
}
