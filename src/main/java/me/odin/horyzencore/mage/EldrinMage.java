/*
 * Runs the Eldrin Mage coin shop on the server, as five static catalogues of ShopEntry records
 * grouped by Tab. Right-clicking an NPC flagged "eldrin" with the main hand sends an open-shop
 * packet to that player. Later, handleBuy receives an item id from the client, looks it up across
 * every tab, charges the price against the player's coins and gives the item. Each entry holds a
 * Supplier, so the item stack is only built at purchase time, through one of three builders: spell
 * scroll, spell book or plain item.
 */
package me.odin.horyzencore.mage;

import java.util.List;
import java.util.function.Supplier;

import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Eldrin Mage shop — spells, inks, books, staffs, and ingredients.
 *
 * Purchases cost coins from the player's stats.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EldrinMage {

    // ─── Tabs ─────────────────────────────────────────────────────────────────

    public enum Tab {
        /**
         * Constant order sets the order in which findEntry searches the catalogues.
         */
        IRON_SPELLS("Spells"),
        INKS("Inks"),
        SPELL_BOOKS("Spell Books"),
        STAFFS("Staffs"),
        INGREDIENTS("Ingredients");

        /**
         * Human-readable text paired with each tab constant.
         */
        public final String label;
        Tab(String label) { this.label = label; }
    }

    // ─── Shop entry ───────────────────────────────────────────────────────────

    public record ShopEntry(
        String id,
        String name,
        String[] description,
        int price,
        Supplier<ItemStack> stack
    ) {}

    // ─── Data ─────────────────────────────────────────────────────────────────

    public static final List<ShopEntry> IRON_SPELLS = List.of(
        spellScroll("bubble_spray", "Bubble Spray", 2500,
            "traveloptics:bubble_spray", 1, "Aqua Spell", "Level I"),
        spellScroll("blood_howl", "Blood Howl", 3500,
            "traveloptics:blood_howl", 1, "Blood Spell", "Level I"),
        spellScroll("ashen_breath", "Ashen Breath", 3000,
            "traveloptics:ashen_breath", 3, "Evocation Spell", "Level III"),
        spellScroll("orbital_void", "Orbital Void", 4000,
            "traveloptics:orbital_void", 1, "Ender Spell", "Level I"),
        spellScroll("burning_judgment", "Burning Judgment", 2500,
            "traveloptics:burning_judgment", 1, "Fire Spell", "Level I"),
        spellScroll("default_note", "Familiar Note", 1500,
            "alshanex_familiars:default_note", 2, "Sound Spell", "Level II"),
        spellScroll("ice_spikes", "Ice Spikes", 3000,
            "irons_spellbooks:ice_spikes", 1, "Ice Spell", "Level I")
    );

    /**
     * Each entry stores a lambda instead of a built stack, so the registry lookup runs on every
     * purchase and each buyer gets a new ItemStack.
     */
    public static final List<ShopEntry> INKS = List.of(
        new ShopEntry("common_ink",    "Common Ink",    new String[]{"Used to make", "common scrolls."},    2000,
            () -> directItem("irons_spellbooks:common_ink",    "Common Ink")),
        new ShopEntry("uncommon_ink",  "Uncommon Ink",  new String[]{"Used to make", "uncommon scrolls."},  2500,
            () -> directItem("irons_spellbooks:uncommon_ink",  "Uncommon Ink")),
        new ShopEntry("rare_ink",      "Rare Ink",      new String[]{"Used to make", "rare scrolls."},      3000,
            () -> directItem("irons_spellbooks:rare_ink",      "Rare Ink")),
        new ShopEntry("epic_ink",      "Epic Ink",      new String[]{"Used to make", "epic scrolls."},      3500,
            () -> directItem("irons_spellbooks:epic_ink",      "Epic Ink")),
        new ShopEntry("legendary_ink", "Legendary Ink", new String[]{"Used to make", "legendary scrolls."}, 5000,
            () -> directItem("irons_spellbooks:legendary_ink", "Legendary Ink"))
    );

    /**
     * The third spellBook argument becomes the book's maxSpells tag, so it must agree with the
     * capacity written in the description.
     */
    public static final List<ShopEntry> SPELL_BOOKS = List.of(
        new ShopEntry("rotten_spell_book", "Rotten Spell Book", new String[]{"A rotten tome", "with room for 8 spells."}, 3500,
            () -> spellBook("irons_spellbooks:rotten_spell_book", "Rotten Spell Book", 8)),
        new ShopEntry("iron_spell_book",   "Iron Spell Book",   new String[]{"A sturdy spellbook", "with room for 6 spells."}, 2500,
            () -> spellBook("irons_spellbooks:iron_spell_book", "Iron Spell Book", 6)),
        new ShopEntry("gold_spell_book",   "Gold Spell Book",   new String[]{"A refined grimoire", "with room for 8 spells."}, 4500,
            () -> spellBook("irons_spellbooks:gold_spell_book", "Gold Spell Book", 8))
    );

    /**
     * All three staffs share one price and go through directItem.
     */
    public static final List<ShopEntry> STAFFS = List.of(
        new ShopEntry("pyrium_staff", "Pyrium Staff", new String[]{"A blazing staff", "for fire mages."}, 3500,
            () -> directItem("irons_spellbooks:pyrium_staff", "Pyrium Staff")),
        new ShopEntry("ice_staff",    "Ice Staff",    new String[]{"A frozen staff", "for ice mages."},   3500,
            () -> directItem("irons_spellbooks:ice_staff",    "Ice Staff")),
        new ShopEntry("blood_staff",  "Blood Staff",  new String[]{"A blood staff", "for blood mages."},  3500,
            () -> directItem("irons_spellbooks:blood_staff",  "Blood Staff"))
    );

    /**
     * Emerald and the other vanilla entries use the minecraft namespace. The rest depend on other
     * mods' registries and fall back when those items are absent.
     */
    public static final List<ShopEntry> INGREDIENTS = List.of(
        new ShopEntry("emerald",           "Emerald",           new String[]{"Used to make", "evocation scrolls"}, 250,
            () -> directItem("minecraft:emerald", "Emerald")),
        new ShopEntry("blood_vial",        "Blood Vial",        new String[]{"Used to make", "blood scrolls"},     1500,
            () -> directItem("irons_spellbooks:blood_vial",        "Blood Vial")),
        new ShopEntry("frozen_bone",       "Frozen Bone",       new String[]{"Used to make", "ice scrolls"},       1130,
            () -> directItem("irons_spellbooks:frozen_bone",       "Frozen Bone")),
        new ShopEntry("poisonous_potato",  "Poisonous Potato",  new String[]{"Used to make", "nature scrolls"},    950,
            () -> directItem("minecraft:poisonous_potato",         "Poisonous Potato")),
        new ShopEntry("lightning_bottle",  "Lightning Bottle",  new String[]{"Used to make", "lightning scrolls"}, 1350,
            () -> directItem("irons_spellbooks:lightning_bottle",  "Lightning Bottle")),
        new ShopEntry("note_block",        "Note Block",        new String[]{"Used to make", "sound scrolls"},     600,
            () -> directItem("minecraft:note_block",               "Note Block")),
        new ShopEntry("divine_pearl",      "Divine Pearl",      new String[]{"Used to make", "holy scrolls"},      800,
            () -> directItem("irons_spellbooks:divine_pearl",      "Divine Pearl")),
        new ShopEntry("alexscaves_pearl",  "Abyssal Pearl",     new String[]{"Used to make", "aqua scrolls"},      1000,
            () -> directItem("alexscaves:pearl",                   "Abyssal Pearl")),
        new ShopEntry("ender_pearl",       "Ender Pearl",       new String[]{"Used to make", "ender scrolls"},     1250,
            () -> directItem("minecraft:ender_pearl",              "Ender Pearl")),
        new ShopEntry("blaze_rod",         "Blaze Rod",         new String[]{"Used to make", "fire scrolls"},      850,
            () -> directItem("minecraft:blaze_rod",                "Blaze Rod"))
    );

    // ─── Lookup ───────────────────────────────────────────────────────────────

    public static List<ShopEntry> getEntries(Tab tab) {
        // The switch expression has no default, so adding a Tab constant without a matching case
        // stops compilation.
        return switch (tab) {
            case IRON_SPELLS  -> IRON_SPELLS;
            case INKS         -> INKS;
            case SPELL_BOOKS  -> SPELL_BOOKS;
            case STAFFS       -> STAFFS;
            case INGREDIENTS  -> INGREDIENTS;
        };
    }

    // ─── Purchase handler ─────────────────────────────────────────────────────

    public static void handleBuy(ServerPlayer player, String itemId) {
        // An unknown id ends the call without sending a result packet, so the client gets no reply
        // at all.
        ShopEntry entry = findEntry(itemId);
        if (entry == null) return;

        var stats = HoryzenStatsSystem.getStats(player);
        // The check is strict less-than, so an exact balance is enough: 2500 coins buys Bubble
        // Spray at 2500 and leaves 0.
        if (stats.getCoins() < entry.price()) {
            EldrinMageNetwork.sendBuyResult(player, false);
            return;
        }

        // Coins are deducted by adding the negated price, before the item is built.
        stats.addCoins(-entry.price());
        // Pushes the new coin total to the client so its display matches the server.
        HoryzenStatsSystem.syncToClient(player);

        // Calls the supplier now, producing a new stack for this purchase.
        ItemStack stack = entry.stack().get();
        // When m_36356_ returns false, the same stack goes to m_36176_ with false, so the purchase
        // still gives the item.
        if (!player.m_36356_(stack))
            player.m_36176_(stack, false);

        // Success is reported only after the coins are taken and the item is handed over.
        EldrinMageNetwork.sendBuyResult(player, true);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private static ShopEntry spellScroll(String shopId, String displayName, int price,
                                          String spellId, int level, String... description) {
        // The varargs tail becomes the description array, and displayName is reused as the custom
        // name of the built scroll.
        return new ShopEntry(shopId, displayName, description, price,
            () -> buildSpellScroll(spellId, level, displayName));
    }

    /**
     * Builds a scroll holding exactly one locked spell at the given level, stored under the
     * irons_spellbooks:spell_container tag.
     */
    public static ItemStack buildSpellScroll(String spellId, int level, String displayName) {
        Item scrollItem = ForgeRegistries.ITEMS.getValue(
            new ResourceLocation("irons_spellbooks", "scroll"));
        // If the scroll item is missing from the registry, it returns an f_42690_ stack with only
        // the display name and no spell data.
        if (scrollItem == null || scrollItem == Items.f_41852_) {
            ItemStack fallback = new ItemStack(Items.f_42690_);
            fallback.m_41714_(Component.m_237113_(displayName));
            return fallback;
        }

        ItemStack stack = new ItemStack(scrollItem);
        // One spell entry in slot index 0, marked locked.
        CompoundTag spellEntry = new CompoundTag();
        spellEntry.m_128359_("id",    spellId);
        spellEntry.m_128405_("index", 0);
        spellEntry.m_128405_("level", level);
        spellEntry.m_128379_("locked", true);

        ListTag dataList = new ListTag();
        dataList.add(spellEntry);

        // The container allows only one spell, with mustEquip and spellWheel false; spellBook sets
        // both flags to true.
        CompoundTag container = new CompoundTag();
        container.m_128365_("data",        dataList);
        container.m_128405_("maxSpells",   1);
        container.m_128379_("mustEquip",   false);
        container.m_128379_("spellWheel",  false);

        // m_41784_ gives the stack's root tag, and the container is stored under it with a
        // namespaced key.
        CompoundTag root = stack.m_41784_();
        root.m_128365_("irons_spellbooks:spell_container", container);
        stack.m_41714_(Component.m_237113_(displayName));
        return stack;
    }

    /**
     * Builds a book with an empty spell list and a capacity of maxSpells; the item id comes from
     * the full namespaced string, not the irons_spellbooks namespace split apart as in
     * buildSpellScroll.
     */
    public static ItemStack spellBook(String itemId, String displayName, int maxSpells) {
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        // A missing item gives an f_42517_ stack renamed to displayName.
        if (item == null || item == Items.f_41852_) {
            ItemStack fallback = new ItemStack(Items.f_42517_);
            fallback.m_41714_(Component.m_237113_(displayName));
            return fallback;
        }

        ItemStack stack = new ItemStack(item);

        CompoundTag container = new CompoundTag();
        container.m_128365_("data",       new ListTag());
        container.m_128405_("maxSpells",  maxSpells);
        container.m_128379_("mustEquip",  true);
        container.m_128379_("spellWheel", true);

        CompoundTag root = stack.m_41784_();
        root.m_128365_("irons_spellbooks:spell_container", container);
        stack.m_41714_(Component.m_237113_(displayName));
        return stack;
    }

    /**
     * Gives the registered item with a custom name and no extra tags; a missing item gives a
     * renamed f_42127_ stack.
     */
    public static ItemStack directItem(String itemId, String displayName) {
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null || item == Items.f_41852_) {
            ItemStack fallback = new ItemStack(Items.f_42127_);
            fallback.m_41714_(Component.m_237113_(displayName));
            return fallback;
        }
        ItemStack stack = new ItemStack(item);
        stack.m_41714_(Component.m_237113_(displayName));
        return stack;
    }

    /**
     * Linear search through the tabs in constant order; if two entries share an id, the first one
     * found wins, and null means no match.
     */
    private static ShopEntry findEntry(String id) {
        for (Tab tab : Tab.values())
            for (ShopEntry e : getEntries(tab))
                if (e.id().equals(id)) return e;
        return null;
    }

    // ─── Event ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onEntityInteract(
            PlayerInteractEvent.EntityInteract event) {
        // The interact event fires once for each hand, so filtering to the main hand opens the
        // shop only once per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // Only server-side players pass this check, so the packet is sent from the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof HoryzenNpcEntity npc)) return;
        // Returns unless the NPC's persistent data holds the "eldrin" flag, read through
        // m_128471_; other NPCs keep their normal behaviour.
        if (!npc.getPersistentData().m_128471_("eldrin")) return;
        // Cancelling stops the default interaction from also running on this NPC.
        event.setCanceled(true);
        EldrinMageNetwork.sendOpenShop(player);
    }
}
