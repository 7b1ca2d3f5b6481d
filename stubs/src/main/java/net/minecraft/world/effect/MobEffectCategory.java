// Stand-in for Minecraft's MobEffectCategory: whether an effect is good or bad.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL }
