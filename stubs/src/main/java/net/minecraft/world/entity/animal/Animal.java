// Stand-in for Minecraft's Animal: passive creature; also the generic class of vanilla animals here.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Animal extends PathfinderMob {
    public Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    @Override public int m_213860_() { return 1 + m_217043_().m_188503_(3); } // getExperienceReward
}
