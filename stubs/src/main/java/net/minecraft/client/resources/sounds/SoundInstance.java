// Stand-in for Minecraft's SoundInstance: a sound to be played, named by its sound event id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation m_7904_(); // getLocation
}
