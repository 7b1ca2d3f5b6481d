// Stand-in for Minecraft's DamageTypeTags: damage type tags with the vanilla members.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public class DamageTypeTags {
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = new HashMap<>();
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability", DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.f_286979_); // BYPASSES_INVULNERABILITY
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor", DamageTypes.ON_FIRE, DamageTypes.GENERIC, DamageTypes.f_268493_,
            DamageTypes.FALL, DamageTypes.FREEZE, DamageTypes.f_268515_, DamageTypes.INDIRECT_MAGIC, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.f_286979_);
    public static final TagKey<DamageType> f_268745_ = create("is_fire", DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA); // IS_FIRE
    public static final TagKey<DamageType> f_268419_ = create("is_freezing", DamageTypes.FREEZE); // IS_FREEZING
    public static final TagKey<DamageType> f_268725_ = create("is_lightning", DamageTypes.LIGHTNING_BOLT); // IS_LIGHTNING

    @SafeVarargs
    private static TagKey<DamageType> create(String id, ResourceKey<DamageType>... members) {
        TagKey<DamageType> tag = TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", id));
        MEMBERS.put(tag, Set.of(members));
        return tag;
    }

    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> key) {
        Set<ResourceKey<DamageType>> members = MEMBERS.get(tag);
        return members != null && members.contains(key);
    }
}
