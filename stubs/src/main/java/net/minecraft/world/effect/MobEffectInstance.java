// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier, ticking down on an entity.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; } // getEffect
    public int m_19557_() { return duration; } // getDuration
    public int m_19564_() { return amplifier; } // getAmplifier
    public boolean m_19571_() { return ambient; } // isAmbient

    // Vanilla update: a stronger or longer instance of the same effect replaces the values (no hidden effects here).
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier || other.amplifier == amplifier && other.duration > duration) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        }
        if (!other.ambient && ambient || changed) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /**
     * A duration of -1 expires on its first tick here, unlike vanilla, where -1 marks an infinite
     * effect that never runs out.
     */
    public boolean tick(LivingEntity entity) {
        if (duration > 0) {
            if (effect.isDurationEffectTick(duration, amplifier)) effect.applyEffectTick(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect)));
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) return null;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
                tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }

    /**
     * Unlike vanilla, the x level part is printed even at amplifier 0, and no particle or icon
     * flags are appended.
     */
    @Override public String toString() { return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
