// Stand-in for Forge's LootModifierManager: reads data/forge/loot_modifiers/global_loot_modifiers.json and each listed modifier, decoded by its registered codec.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {}

    /** Every global loot modifier, in the order global_loot_modifiers.json lists them (loaded on first use). */
    private static List<IGlobalLootModifier> modifiers() {
        // Loaded once from the class path and cached for good, unlike Forge, which rebuilds the
        // list from the data packs on each resource reload, so later data pack changes are never
        // seen here.
        if (modifiers != null) return modifiers;
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        ClassLoader loader = LootModifierManager.class.getClassLoader();
        try {
            // Lists found in several class path roots are merged in class loader order rather than
            // data pack order.
            Enumeration<URL> lists = loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            while (lists.hasMoreElements()) {
                try (InputStream in = lists.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement e : json.getAsJsonArray("entries")) entries.add(new ResourceLocation(e.getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read global_loot_modifiers.json", e);
        }
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation id : entries) {
            String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("missing " + path);
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getValue(type);
                if (codec == null) throw new IllegalStateException("no serializer registered for " + type);
                out.add(codec.decode(json));
            } catch (Exception e) {
                System.err.println("Couldn't parse loot modifier " + id + ": " + e);
            }
        }
        modifiers = Collections.unmodifiableList(out);
        return modifiers;
    }

    /** Host helper (Forge's ForgeHooks.modifyLoot): passes a rolled drop list through every modifier. */
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier m : modifiers()) loot = m.apply(loot, context);
        return loot;
    }
}
