// Stand-in for Minecraft's DamageSource: a damage type (key and tags) with the causing and the direct entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this.key = key; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> key, Entity entity) { this(key, entity, entity); }

    public DamageSource(ResourceKey<DamageType> key) { this(key, null, null); }

    public Entity m_7639_() { return causingEntity; } // getEntity
    public Entity m_7640_() { return directEntity; } // getDirectEntity
    public DamageType m_269415_() { return DamageTypes.TYPES.get(key); } // type
    public String m_19385_() { return m_269415_().msgId(); } // getMsgId
    public boolean m_276093_(ResourceKey<DamageType> other) { return key.equals(other); } // is(ResourceKey)
    public boolean m_269533_(TagKey<DamageType> tag) { return DamageTypeTags.contains(tag, key); } // is(TagKey)
    public boolean m_269065_() { return causingEntity instanceof Player p && p.m_150110_().f_35937_; } // isCreativePlayer

    public Holder<DamageType> m_269150_() { return new Holder.Reference<>(key, m_269415_()); } // typeHolder

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
