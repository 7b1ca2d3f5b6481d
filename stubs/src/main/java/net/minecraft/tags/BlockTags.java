// Stand-in for Minecraft's BlockTags: block tags; vanilla contents are built in, mods' tags are read from data/<ns>/tags/blocks/<path>.json.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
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
        readTagFiles(new ResourceLocation(name), set);
        CONTENTS.put(key, set);
        return key;
    }

    private static void readTagFiles(ResourceLocation tag, Set<ResourceLocation> into) {
        try {
            Enumeration<URL> urls = BlockTags.class.getClassLoader().getResources("data/" + tag.m_135827_() + "/tags/blocks/" + tag.m_135815_() + ".json");
            while (urls.hasMoreElements()) {
                try (var r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) into.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (!id.startsWith("#")) into.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad block tag file for " + tag, e);
        }
    }

    /** Host helper: whether the block is in the tag. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<ResourceLocation> set = CONTENTS.get(tag);
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return set != null && id != null && set.contains(id);
    }
}
