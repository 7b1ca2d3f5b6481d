// Stand-in for Minecraft's SimpleSoundInstance: a one-shot sound; forUI gives the master-channel UI sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    public SimpleSoundInstance(ResourceLocation location) { this.location = location; }

    /**
     * pitch is ignored here; vanilla keeps it in the sound instance.
     */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { // forUI
        return new SimpleSoundInstance(sound.m_11660_());
    }

    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) { // forUI
        return m_119752_(sound.m_203334_(), pitch);
    }

    @Override public ResourceLocation m_7904_() { return location; } // getLocation
}
