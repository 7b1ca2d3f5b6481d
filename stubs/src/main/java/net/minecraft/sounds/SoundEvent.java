// Stand-in for Minecraft's SoundEvent: a named sound; playing one is recorded by the host by its location.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }

    public ResourceLocation m_11660_() { return location; } // getLocation

    public ResourceLocation getLocation() { return location; } // plain alias used by other stand-in parts

    @Override public String toString() { return location.toString(); }
}
