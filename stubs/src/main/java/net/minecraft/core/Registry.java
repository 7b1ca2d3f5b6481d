// Stand-in for Minecraft's Registry: id <-> value lookup (the one implementation is Forge's ForgeRegistry).
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * Only three lookups; Minecraft's Registry declares many more.
 */
public interface Registry<T> {
    T m_7745_(ResourceLocation id); // get

    ResourceLocation m_7981_(T value); // getKey

    Set<ResourceLocation> m_6566_(); // keySet
}
