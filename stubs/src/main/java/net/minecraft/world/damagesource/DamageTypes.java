// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types, and their definitions.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire");
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire");
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava");
    public static final ResourceKey<DamageType> FALL = register("fall", "fall");
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic");
    public static final ResourceKey<DamageType> f_268515_ = register("magic", "magic"); // MAGIC
    public static final ResourceKey<DamageType> f_268493_ = register("wither", "wither"); // WITHER
    public static final ResourceKey<DamageType> f_268464_ = register("player_attack", "player"); // PLAYER_ATTACK
    public static final ResourceKey<DamageType> f_268440_ = register("thorns", "thorns"); // THORNS
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow");
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("fell_out_of_world", "outOfWorld");
    public static final ResourceKey<DamageType> f_286979_ = register("generic_kill", "genericKill"); // GENERIC_KILL

    private static ResourceKey<DamageType> register(String id, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", id));
        TYPES.put(key, new DamageType(msgId));
        return key;
    }
}
