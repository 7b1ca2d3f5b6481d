// Stand-in for Minecraft's DustParticleOptions: coloured redstone-dust particles.
package net.minecraft.core.particles;

import java.util.Locale;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }

    @Override public String toString() { return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", getType(), color.x(), color.y(), color.z(), scale); }
}
