/*
 * Holds a coin amount plus a list of item entries keyed by registry id strings, and turns them
 * into player rewards, a readable summary, or JSON. fromJson reads the config shape. It skips bad
 * item entries one by one, but falls back to the given bundle for the whole element on a read
 * error. toJson writes the same shape back. grant and describe both look ids up in the Forge item
 * registry at call time, so a bundle may name items that are not registered. Bundles are
 * immutable, and withItem returns a new one.
 */
package me.odin.horyzencore.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A reward payout: Coins and zero or more items.
 *
 * Items are referenced by registry id ("minecraft:iron_ingot") and resolved when they are granted or
 * described. The description shows the raw id; granting skips anything that does not resolve.
 */
public record RewardBundle(int coins, List<ItemReward> items)
{
    /**
     * Shared bundle with no coins and no items; isEmpty is true for it and describe returns
     * "Nothing".
     */
    public static final RewardBundle EMPTY = new RewardBundle(0, List.of());

    /**
     * Count is not bounded here; fromJson and createStack each apply their own bounds.
     */
    public record ItemReward(String id, int count) {}

    /**
     * Normalises every construction path: negative coins become 0 (e.g. -5 -> 0), and a null list
     * becomes empty. List.copyOf detaches the bundle from the caller's list and throws on a null
     * element.
     */
    public RewardBundle
    {
        coins = Math.max(0, coins);
        items = List.copyOf(items == null ? List.of() : items);
    }

    public static RewardBundle coins(int coins)
    {
        return new RewardBundle(coins, List.of());
    }

    /**
     * Appends rather than merges, so adding "minecraft:iron_ingot" twice leaves two separate
     * entries.
     */
    public RewardBundle withItem(String id, int count)
    {
        List<ItemReward> list = new ArrayList<>(this.items);
        list.add(new ItemReward(id, count));
        return new RewardBundle(this.coins, list);
    }

    public boolean isEmpty()
    {
        // The constructor never lets coins go below 0, so this is true only with 0 coins and no
        // items.
        return this.coins <= 0 && this.items.isEmpty();
    }

    /** Grants coins (synced to client) and items (inventory, dropping any overflow). */
    public void grant(ServerPlayer player)
    {
        // The client sync is skipped entirely when there are no coins to add.
        if (this.coins > 0)
        {
            // If the player lacks the stats capability, no coins are added, but the sync below
            // still runs.
            player.getCapability(HoryzenStatsSystem.PLAYER_STATS)
                    .ifPresent(c -> c.addCoins(this.coins));
            HoryzenStatsSystem.syncToClient(player);
        }

        for (ItemReward reward : this.items)
        {
            ItemStack stack = createStack(reward);
            // Unresolvable ids come back as ItemStack.f_41583_ and are skipped here, so one bad
            // entry does not stop the rest.
            if (stack.m_41619_()) continue;
            if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_())
            {
                // inventory full: drop the rest near the player
                player.m_36176_(stack, false);
            }
        }
    }

    private static ItemStack createStack(ItemReward reward)
    {
        ResourceLocation id = ResourceLocation.m_135820_(reward.id());
        if (id == null) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // Both a null lookup and a result equal to Items.f_41852_ count as unknown, which yields
        // one warning per unknown entry on each grant.
        if (item == null || item == Items.f_41852_)
        {
            Horyzencore.LOGGER.warn("[Rewards] Unknown item '{}' skipped", reward.id());
            return ItemStack.f_41583_;
        }
        // The count is passed through Mth.m_14045_ with bounds 1 and four times the item's
        // m_41459_(), using the resolved item's own value.
        return new ItemStack(item, Mth.m_14045_(reward.count(), 1, item.m_41459_() * 4));
    }

    /** Human-readable, e.g. "12 Coins, 2x Iron Ingot". */
    public String describe()
    {
        List<String> parts = new ArrayList<>();
        // A zero-coin bundle lists only its items, with no "0 Coins" part.
        if (this.coins > 0) parts.add(this.coins + " Coins");
        for (ItemReward reward : this.items)
        {
            ResourceLocation id = ResourceLocation.m_135820_(reward.id());
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            // Unresolved or unparsable ids fall back to the raw id text instead of being dropped,
            // unlike grant.
            String name = (item == null || item == Items.f_41852_)
                    ? reward.id()
                    : new ItemStack(item).m_41786_().getString();
            // Only counts above 1 get a prefix. Coins 12 with iron ×2 and one unknown "x:y" gives
            // "12 Coins, 2x <item name>, x:y".
            parts.add((reward.count() > 1 ? reward.count() + "x " : "") + name);
        }
        return parts.isEmpty() ? "Nothing" : String.join(", ", parts);
    }

    /**
     * Parses a JSON element into a bundle; returns the fallback if the element is not an object or cannot be read.
     * Format: {@code {"coins": 12, "items": [{"id": "minecraft:iron_ingot", "count": 2}]}}
     */
    public static RewardBundle fromJson(JsonElement element, RewardBundle fallback)
    {
        // Null and non-object input return the fallback without logging.
        if (element == null || !element.isJsonObject()) return fallback;
        try
        {
            JsonObject object = element.getAsJsonObject();
            // A missing "coins" key means 0 coins. A non-numeric value throws, and the catch below
            // then discards the whole element, not just this field.
            int coins = object.has("coins") ? Mth.m_14045_(object.get("coins").getAsInt(), 0, 10_000_000) : 0;

            List<ItemReward> items = new ArrayList<>();
            // An "items" value that is not an array is ignored and leaves an empty list.
            if (object.has("items") && object.get("items").isJsonArray())
            {
                for (JsonElement entry : object.getAsJsonArray("items"))
                {
                    if (!entry.isJsonObject()) continue;
                    JsonObject item = entry.getAsJsonObject();
                    if (!item.has("id")) continue;
                    // A non-primitive "id" throws here and also causes the whole-element fallback.
                    // An entry without an "id" is simply skipped above.
                    String id = item.get("id").getAsString().trim();
                    // only the id's syntax is checked here; unknown items are skipped at grant time
                    if (ResourceLocation.m_135820_(id) == null) continue;
                    // A missing count means 1; otherwise the value goes through Mth.m_14045_ with
                    // bounds 1 and 256.
                    int count = item.has("count") ? Mth.m_14045_(item.get("count").getAsInt(), 1, 256) : 1;
                    items.add(new ItemReward(id, count));
                }
            }
            return new RewardBundle(coins, items);
        }
        catch (RuntimeException ex)
        {
            Horyzencore.LOGGER.warn("[Rewards] Invalid reward entry {} – using fallback", element);
            return fallback;
        }
    }

    public JsonObject toJson()
    {
        JsonObject object = new JsonObject();
        // Both keys are always written, even with 0 coins and an empty array. Counts added via
        // withItem are written as they stand.
        object.addProperty("coins", this.coins);
        JsonArray array = new JsonArray();
        for (ItemReward reward : this.items)
        {
            JsonObject item = new JsonObject();
            item.addProperty("id", reward.id());
            item.addProperty("count", reward.count());
            array.add(item);
        }
        object.add("items", array);
        return object;
    }
}
