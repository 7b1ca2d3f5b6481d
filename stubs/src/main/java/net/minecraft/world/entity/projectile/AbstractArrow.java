// Stand-in for Minecraft's AbstractArrow: an arrow in flight (no gravity, no blocks): it hurts the first living entity its path crosses for ceil(speed × base damage), then is gone; gone after 100 ticks anyway.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) { // at the shooter's eyes, owned by it
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    public double getBaseDamage() { return baseDamage; }

    public void setBaseDamage(double damage) { this.baseDamage = damage; }

    @Override
    public void m_8119_() { // tick: move by the motion; the nearest living entity (not the owner) whose box (inflated by 0.3, as vanilla) the segment crosses is hit
        Vec3 from = m_20182_(), motion = m_20184_();
        Vec3 to = new Vec3(from.f_82479_ + motion.f_82479_, from.f_82480_ + motion.f_82480_, from.f_82481_ + motion.f_82481_);
        Entity owner = m_19749_();
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        // Unlike Minecraft, only living entities can be hit and the owner never is.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new AABB(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_).m_82400_(1.0),
                e -> e != owner && e.m_6084_() && !e.m_5833_())) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).clip(from, to);
            if (at.isEmpty()) continue;
            double dx = at.get().f_82479_ - from.f_82479_, dy = at.get().f_82480_ - from.f_82480_, dz = at.get().f_82481_ - from.f_82481_;
            if (dx * dx + dy * dy + dz * dz < nearest) { hit = e; nearest = dx * dx + dy * dy + dz * dz; }
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (hit != null && !m_9236_().f_46443_) {
            double speed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82480_ * motion.f_82480_ + motion.f_82481_ * motion.f_82481_);
            // No random critical bonus, unlike Minecraft.
            hit.m_6469_(m_269291_().arrow(this, owner == null ? this : owner), Mth.m_14167_((float) (speed * baseDamage)));
            m_146870_();
        } else if (f_19797_ >= 100) {
            m_146870_();
        }
    }
}
