// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types, and their definitions.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> f_268515_ = register("magic", "magic", 0.0F); // MAGIC
    public static final ResourceKey<DamageType> f_268493_ = register("wither", "wither", 0.0F); // WITHER
    public static final ResourceKey<DamageType> f_268464_ = register("player_attack", "player", 0.1F); // PLAYER_ATTACK
    public static final ResourceKey<DamageType> f_268440_ = register("thorns", "thorns", 0.1F); // THORNS
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("fell_out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> f_286979_ = register("generic_kill", "genericKill", 0.0F); // GENERIC_KILL

    private static ResourceKey<DamageType> register(String id, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", id));
        TYPES.put(key, new DamageType(msgId, exhaustion));
        return key;
    }
}
