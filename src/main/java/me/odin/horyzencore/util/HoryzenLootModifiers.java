/*
 * Registers the codecs for two global loot modifiers under the "horyzencore" namespace, so loot
 * modifier JSON can name them as "reforge_stones" and "mob_loot_scaling". Each supplier hands back
 * the modifier class's own static CODEC.
 */
package me.odin.horyzencore.util;

import com.mojang.serialization.Codec;

import me.odin.horyzencore.moblevel.MobLootScalingModifier;
import me.odin.horyzencore.reforge.ReforgeStoneLootModifier;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HoryzenLootModifiers {
    /**
     * The register does nothing until it is attached to a mod event bus elsewhere.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "horyzencore");

    public static final RegistryObject<Codec<ReforgeStoneLootModifier>> REFORGE_STONES =
            SERIALIZERS.register("reforge_stones", () -> ReforgeStoneLootModifier.CODEC);

    public static final RegistryObject<Codec<MobLootScalingModifier>> MOB_LOOT_SCALING =
            SERIALIZERS.register("mob_loot_scaling", () -> MobLootScalingModifier.CODEC);

    private HoryzenLootModifiers() {
    }
}
