// Stand-in for Minecraft's BlockTags: block tags; vanilla contents are built in, mods' tags are read by TagLoader.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class BlockTags {
    private static final Map<TagKey<Block>, Set<ResourceLocation>> CONTENTS = new HashMap<>();
    public static final TagKey<Block> f_13033_ = create("anvil", "minecraft:anvil", "minecraft:chipped_anvil", "minecraft:damaged_anvil"); // ANVIL

    private BlockTags() {}

    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> key = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
        Set<ResourceLocation> set = new HashSet<>();
        for (String m : members) set.add(new ResourceLocation(m));
        set.addAll(TagLoader.members("blocks", new ResourceLocation(name)));
        CONTENTS.put(key, set);
        return key;
    }

    /** Host helper: whether the block is in the tag. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<ResourceLocation> set = CONTENTS.get(tag);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return set != null && id != null && set.contains(id);
    }
}
