// Stand-in for Minecraft's TagLoader: a tag's members read from every data/<ns>/tags/<kind>/<path>.json on the classpath (#refs followed).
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
import net.minecraft.resources.ResourceLocation;

public final class TagLoader {
    private static final Map<String, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    private TagLoader() {}

    /** Host helper: the ids in tag, kind being the tag folder (items, blocks, entity_types). */
    public static Set<ResourceLocation> members(String kind, ResourceLocation tag) { return members(kind, tag, new HashSet<>()); }

    private static Set<ResourceLocation> members(String kind, ResourceLocation tag, Set<ResourceLocation> visiting) {
        String path = "data/" + tag.m_135827_() + "/tags/" + kind + "/" + tag.m_135815_() + ".json";
        Set<ResourceLocation> known = MEMBERS.get(path);
        if (known != null) return known;
        Set<ResourceLocation> out = new HashSet<>();
        if (!visiting.add(tag)) return out; // a tag cycle contributes nothing more
        try {
            Enumeration<URL> urls = TagLoader.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (var reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) out.addAll(members(kind, new ResourceLocation(id.substring(1)), visiting));
                        else out.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad tag file " + path, e);
        }
        MEMBERS.put(path, out);
        return out;
    }
}
