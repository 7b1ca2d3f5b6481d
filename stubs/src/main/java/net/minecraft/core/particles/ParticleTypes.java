// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod names, registered into the particle type registry.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    public static final SimpleParticleType f_123798_ = simple("damage_indicator"); // DAMAGE_INDICATOR
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>() {});
    public static final SimpleParticleType f_175830_ = simple("electric_spark"); // ELECTRIC_SPARK
    public static final SimpleParticleType f_123744_ = simple("flame"); // FLAME
    public static final SimpleParticleType f_123753_ = simple("item_slime"); // ITEM_SLIME
    public static final SimpleParticleType f_123754_ = simple("item_snowball"); // ITEM_SNOWBALL
    public static final SimpleParticleType f_123756_ = simple("lava"); // LAVA
    public static final SimpleParticleType f_175834_ = simple("small_flame"); // SMALL_FLAME
    public static final SimpleParticleType f_123763_ = simple("sneeze"); // SNEEZE
    public static final SimpleParticleType f_175821_ = simple("snowflake"); // SNOWFLAKE

    private static SimpleParticleType simple(String name) { return register(name, new SimpleParticleType()); }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation(name), type);
        return type;
    }
}
