// Stand-in for Minecraft's Monster: hostile mob; also serves, with a creature group, as the generic class of vanilla hostiles.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob implements Enemy {
    private final MobType mobType;

    /**
     * Minecraft's Monster takes no MobType; undead subclasses override getMobType there.
     */
    public Monster(EntityType<? extends Monster> type, Level level, MobType mobType) {
        super(type, level);
        this.mobType = mobType;
        this.f_21364_ = 5;
    }

    protected Monster(EntityType<? extends Monster> type, Level level) { this(type, level, MobType.f_21640_); }

    public static AttributeSupplier.Builder m_33035_() { return Mob.m_21552_().m_22266_(Attributes.f_22281_); } // createMonsterAttributes

    @Override public MobType m_6336_() { return mobType; } // getMobType
}
