// Stand-in for Minecraft's IronGolem: the village guardian and its heavy melee hit.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_28883_() { // createAttributes
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22281_, 15.0);
    }

    @Override
    public boolean m_7327_(Entity target) { // doHurtTarget: half the attack damage plus a random part of it (no toss: no physics here)
        float damage = (float) m_21133_(Attributes.f_22281_);
        return target.m_6469_(m_269291_().mobAttack(this), (int) damage > 0 ? damage / 2.0F + m_217043_().m_188503_((int) damage) : damage);
    }
}
