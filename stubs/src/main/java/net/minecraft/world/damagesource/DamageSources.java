// Stand-in for Minecraft's DamageSources: factory of the damage sources entities and levels use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource onFire = new DamageSource(DamageTypes.ON_FIRE);
    private final DamageSource magic = new DamageSource(DamageTypes.f_268515_);
    private final DamageSource wither = new DamageSource(DamageTypes.f_268493_);
    private final DamageSource genericKill = new DamageSource(DamageTypes.f_286979_);
    private final DamageSource fall = new DamageSource(DamageTypes.FALL);

    public DamageSources() { }

    public DamageSource m_269264_() { return generic; } // generic
    public DamageSource onFire() { return onFire; }
    public DamageSource m_269425_() { return magic; } // magic
    public DamageSource wither() { return wither; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource fall() { return fall; }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.f_268464_, player); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return new DamageSource(DamageTypes.ARROW, arrow, owner); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing); } // indirectMagic
    public DamageSource m_269374_(Entity entity) { return new DamageSource(DamageTypes.f_268440_, entity); } // thorns
}
