// Stand-in for Minecraft's LootTable: item pools read from data/<ns>/loot_tables/<path>.json (item/empty entries, set_count, rolls; other functions such as looting_enchant have no effect here); rolls then pass the global loot modifiers as Forge does.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

public class LootTable {
    private record Entry(Item item, int weight, JsonElement count, List<LootItemCondition> conditions) {}
    private record Pool(JsonElement rolls, List<Entry> entries, List<LootItemCondition> conditions) {}

    private static final Map<ResourceLocation, LootTable> CACHE = new HashMap<>();
    private final List<Pool> pools = new ArrayList<>();

    /** Host helper: the table of that id (an empty table when no such file is on the classpath). */
    public static LootTable byId(ResourceLocation id) {
        return CACHE.computeIfAbsent(id, key -> {
            LootTable table = new LootTable();
            String path = "data/" + key.m_135827_() + "/loot_tables/" + key.m_135815_() + ".json";
            try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return table;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has("pools")) for (JsonElement p : json.getAsJsonArray("pools")) {
                    JsonObject pool = p.getAsJsonObject();
                    List<Entry> entries = new ArrayList<>();
                    for (JsonElement e : pool.getAsJsonArray("entries")) {
                        JsonObject entry = e.getAsJsonObject();
                        String type = entry.get("type").getAsString();
                        // Entry types other than item, such as tag or loot_table, read as no item
                        // here: they still take weight in a roll but drop nothing, where vanilla
                        // expands them.
                        Item item = type.endsWith("item") ? ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString())) : null;
                        JsonElement count = null;
                        if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions"))
                            if (f.getAsJsonObject().get("function").getAsString().endsWith("set_count")) count = f.getAsJsonObject().get("count");
                        entries.add(new Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1, count, conditions(entry)));
                    }
                    // Only rolls is read; bonus_rolls, which vanilla adds scaled by luck, is
                    // ignored, as is each entry's quality.
                    table.pools.add(new Pool(pool.get("rolls"), entries, conditions(pool)));
                }
            } catch (Exception e) {
                System.err.println("Couldn't parse loot table " + key + ": " + e);
            }
            return table;
        });
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> out = new ArrayList<>();
        if (json.has("conditions")) for (JsonElement c : json.getAsJsonArray("conditions")) out.add(LootItemCondition.fromJson(c.getAsJsonObject()));
        return out;
    }

    private static int number(JsonElement n, RandomSource random) {
        if (n == null) return 1;
        if (n.isJsonPrimitive()) return (int) n.getAsFloat();
        JsonObject o = n.getAsJsonObject();
        if (o.has("value")) return (int) o.get("value").getAsFloat();
        int min = (int) Math.floor(o.get("min").getAsFloat()), max = (int) Math.floor(o.get("max").getAsFloat());
        return max <= min ? min : min + random.m_188503_(max - min + 1);
    }

    /** Host helper: rolls the pools, then applies the global loot modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext ctx) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        RandomSource random = ctx.m_230907_();
        for (Pool pool : pools) {
            if (!pool.conditions().stream().allMatch(c -> c.test(ctx))) continue;
            for (int roll = number(pool.rolls(), random); roll > 0; roll--) {
                List<Entry> usable = pool.entries().stream().filter(e -> e.conditions().stream().allMatch(c -> c.test(ctx))).toList();
                int total = usable.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                int pick = random.m_188503_(total);
                for (Entry e : usable) {
                    if ((pick -= e.weight()) >= 0) continue;
                    int count = number(e.count(), random);
                    if (e.item() != null && count > 0) out.add(new ItemStack(e.item(), count));
                    break;
                }
            }
        }
        return LootModifierManager.apply(out, ctx);
    }

    /** Host helper for entity deaths: the victim type's table (entities/<path>) rolled with the death parameters, modifiers applied. */
    public static ObjectArrayList<ItemStack> entityDrops(LivingEntity victim, DamageSource source, Player lastHurtByPlayer) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        ResourceLocation tableId = new ResourceLocation(type.m_135827_(), "entities/" + type.m_135815_());
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.f_81455_, victim);
        params.put(LootContextParams.f_81457_, source);
        if (source.m_7639_() != null) params.put(LootContextParams.f_81458_, source.m_7639_());
        if (lastHurtByPlayer != null) params.put(LootContextParams.f_81456_, lastHurtByPlayer);
        // Passes only the victim, damage source, killer and last attacking player; vanilla also
        // sets the origin and the direct killer and adds the player's luck, so conditions on those
        // find nothing here.
        return byId(tableId).getRandomItems(new LootContext(victim.m_217043_(), params, tableId));
    }
}
