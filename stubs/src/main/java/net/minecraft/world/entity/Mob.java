// Stand-in for Minecraft's Mob: target (with LivingChangeTargetEvent), melee hit, persistence, no-AI flag, interaction, experience reward.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Unlike vanilla, no goals, navigation or leash logic run here; tick only drops a dead or
 * off-level target and, for Enemy mobs, targets the nearest attackable player every 10 ticks.
 */
public abstract class Mob extends LivingEntity {
    protected int f_21364_; // xpReward
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { // createMobAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() { } // registerGoals

    public LivingEntity m_5448_() { return target; } // getTarget (Targeting)

    public void m_6710_(LivingEntity newTarget) { // setTarget
        LivingChangeTargetEvent event = ForgeHooks.onLivingChangeTarget(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!event.isCanceled()) target = event.getNewTarget();
    }

    /**
     * Only the attack damage attribute is dealt, while vanilla also adds enchantment damage,
     * knockback and fire aspect.
     */
    public boolean m_7327_(Entity target) { // doHurtTarget: one melee hit with the attack damage attribute
        return target.m_6469_(m_269291_().mobAttack(this), (float) m_21133_(Attributes.f_22281_));
    }

    public void m_21530_() { persistenceRequired = true; } // setPersistenceRequired
    public boolean m_6785_(double distanceToClosestPlayer) { return true; } // removeWhenFarAway
    public void m_21557_(boolean noAi) { this.noAi = noAi; } // setNoAi
    public boolean m_21525_() { return noAi; } // isNoAi

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) { // interact
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // mobInteract

    @Override
    public int m_213860_() { return f_21364_; } // getExperienceReward

    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_())) m_6710_(null);
        // What vanilla's NearestAttackableTargetGoal does for hostiles (there is no other AI here): pick the nearest player.
        if (!noAi && target == null && this instanceof Enemy && f_19797_ % 10 == 0) {
            Player player = m_9236_().m_45930_(this, m_21133_(Attributes.f_22277_));
            if (player != null && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) m_6710_(player);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        m_21557_(tag.m_128471_("NoAI"));
    }
}
