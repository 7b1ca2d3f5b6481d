// Stand-in for Minecraft's Projectile: an entity shot by an owner (kept by UUID, as vanilla saves it).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { // setOwner
        ownerUUID = owner == null ? null : owner.m_20148_();
        cachedOwner = owner;
    }

    /**
     * Where no lookup is possible, this stub returns the cached owner even if it was removed,
     * while vanilla returns null then.
     */
    public Entity m_19749_() { // getOwner (TraceableEntity)
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) cachedOwner = level.m_8791_(ownerUUID);
        return cachedOwner;
    }

    @Override
    protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); } // addAdditionalSaveData

    @Override
    protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; } } // readAdditionalSaveData
}
