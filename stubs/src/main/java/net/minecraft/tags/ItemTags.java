// Stand-in for Minecraft's ItemTags: item tags, read from every data/<ns>/tags/items/<path>.json on the classpath (#refs followed).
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
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemTags {
    private static final Map<ResourceLocation, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation name) { // Forge
        return TagKey.m_203882_(Registries.f_256913_, name);
    }

    /** Host helper: whether the item is in the tag. */
    public static boolean contains(TagKey<Item> tag, Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && members(tag.f_203868_(), new HashSet<>()).contains(id);
    }

    private static Set<ResourceLocation> members(ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> known = MEMBERS.get(tag);
        if (known != null) return known;
        Set<ResourceLocation> out = new HashSet<>();
        if (!visiting.add(tag)) return out; // a tag cycle contributes nothing more
        try {
            Enumeration<URL> urls = ItemTags.class.getClassLoader().getResources("data/" + tag.m_135827_() + "/tags/items/" + tag.m_135815_() + ".json");
            while (urls.hasMoreElements()) {
                try (var reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) out.addAll(members(new ResourceLocation(id.substring(1)), visiting));
                        else out.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad item tag file for " + tag, e);
        }
        MEMBERS.put(tag, out);
        return out;
    }
}
