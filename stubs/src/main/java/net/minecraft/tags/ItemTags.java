// Stand-in for Minecraft's ItemTags: item tags, read by TagLoader from data/<ns>/tags/items/<path>.json.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemTags {
    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation name) { // Forge
        return TagKey.m_203882_(Registries.f_256913_, name);
    }

    /** Host helper: whether the item is in the tag. */
    public static boolean contains(TagKey<Item> tag, Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && TagLoader.members("items", tag.f_203868_()).contains(id);
    }
}
