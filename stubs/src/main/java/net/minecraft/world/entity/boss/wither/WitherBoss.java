// Stand-in for Minecraft's WitherBoss: the wither (undead boss, no fight logic here).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    /**
     * Unlike vanilla, there is no boss bar, no head tracking and no flying movement control.
     */
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level, MobType.f_21641_); this.f_21364_ = 50; }

    public static AttributeSupplier.Builder m_31501_() { // createAttributes
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6).m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }
}
