// Stand-in for Minecraft's DefaultedRegistry: a Registry whose unknown ids give a default value (AIR for items).
package net.minecraft.core;

/**
 * Declares none of Minecraft's default-key methods.
 */
public interface DefaultedRegistry<T> extends Registry<T> { }
