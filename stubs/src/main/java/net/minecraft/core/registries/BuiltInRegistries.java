// Stand-in for Minecraft's BuiltInRegistries: the same registry objects as Forge's ForgeRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> f_257033_ = (ForgeRegistry<Item>) ForgeRegistries.ITEMS; // ITEM
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = (ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES; // ENTITY_TYPE
}
