// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

public abstract class ParticleType<T extends ParticleOptions> {
    @Override public String toString() {
        var id = ForgeRegistries.PARTICLE_TYPES.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
