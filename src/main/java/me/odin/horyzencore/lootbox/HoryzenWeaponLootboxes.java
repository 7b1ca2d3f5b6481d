/*
 * Runs three kinds of lootbox (weapon, armor, charm) and the visuals for them. loadConfigs reads
 * one JSON pool file per kind into static PoolConfig fields, and every roll and lookup later reads
 * those fields. Each player's box counts live in an NBT compound inside their persistent data. An
 * operator command adds boxes to that compound. A client asks for an overview or a roll over a
 * SimpleChannel. The server spends a box, rolls and hands over the reward, then replies with the
 * roll strip and the new counts, which reach client code through static ClientHandler hooks. The
 * static drawing helpers and the Particles ring buffer are the shared toolkit for the client
 * screens.
 */
package me.odin.horyzencore.lootbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import me.odin.horyzencore.quest.QuestSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Losowe otwieranie SKRZYNEK (Weapons / Armors / Charms) z konfiguracją JSON.
 * - Pliki: config/horyzencore_weapon_lootboxes.json / horyzencore_armors.json / horyzencore_charms.json
 * - /lootbox give <player> <weapon|armor|charm> <amount>
 * - Serwer losuje nagrodę.
 */
public class HoryzenWeaponLootboxes {

    // ======================== REJESTR / KANAŁ ========================

    public static final String MODID = "horyzencore";
    /**
     * Both network predicates accept only this exact string, so a client and a server with
     * different values will not connect over this channel.
     */
    public static final String PROTOCOL = "2";

    /**
     * Box counts are stored at
     * persistentData[PlayerPersisted][HoryzenWeaponLootboxes][WeaponBoxes|ArmorBoxes|CharmBoxes],
     * with InitDone in the same inner compound.
     */
    public static final String PERSISTED_PARENT = "PlayerPersisted";
    public static final String TAG_ROOT = "HoryzenWeaponLootboxes";
    public static final String TAG_WEAPON_BOXES = "WeaponBoxes";
    public static final String TAG_ARMOR_BOXES  = "ArmorBoxes";
    public static final String TAG_CHARM_BOXES  = "CharmBoxes";
    /**
     * Once InitDone is true, ensureInitialized never writes the defaults again. Changing a
     * DEFAULT_* value therefore only affects players who have not been initialized yet.
     */
    public static final String TAG_INIT = "InitDone";

    /**
     * Starting box count written on a player's first initialization, per kind.
     */
    public static final int DEFAULT_WEAPON_BOXES = 0;
    public static final int DEFAULT_ARMOR_BOXES  = 0;
    public static final int DEFAULT_CHARM_BOXES  = 0;

    /**
     * The channel id must be the same on both sides. Each message is bound to the numeric index it
     * gets in registerPackets.
     */
    public static final ResourceLocation NETWORK_ID = new ResourceLocation(MODID, "weapon_lootboxes");
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            NETWORK_ID,
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    // ======================== TYP / KONFIG JSON ========================

    public enum LootboxType {
        /**
         * Each constant carries a display name, two label lines and the item the GUI shows for
         * that box kind.
         */
        WEAPON("Weapon", "Weapons", "Weapons", Items.f_42383_),
        ARMOR("Armor", "Armors", "Armors", Items.f_42473_),
        CHARM("Charm", "Relics", "Relics", Items.f_42686_);

        public final String displayName;
        public final String line1;
        public final String line2;
        public final Item displayItem;
        LootboxType(String dn, String l1, String l2, Item di) { this.displayName = dn; this.line1=l1; this.line2=l2; this.displayItem=di; }
    }

    /**
     * Pretty printing keeps the generated default files readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Paths are resolved once, when the class loads, inside the Forge config directory.
     */
    private static final Path PATH_WEAPONS = FMLPaths.CONFIGDIR.get().resolve("horyzencore_weapon_lootboxes.json");
    private static final Path PATH_ARMORS  = FMLPaths.CONFIGDIR.get().resolve("horyzencore_armors.json");
    private static final Path PATH_CHARMS  = FMLPaths.CONFIGDIR.get().resolve("horyzencore_charms.json");

    /**
     * Filled by loadConfigs during init. getPoolConfig, rolls, reward stacks and the roll handler
     * all read these shared fields.
     */
    private static PoolConfig CONFIG_WEAPONS;
    private static PoolConfig CONFIG_ARMORS;
    private static PoolConfig CONFIG_CHARMS;

    // Kolory tekstu GUI (ARGB)
    static final int C_TEXT = 0xFFC5AF7B;
    static final int C_TEXT_DIM = 0xFF7B6548;
    static final int C_TEXT_HI = 0xFFF0DB98;
    static final int C_GOLD = 0xFFE0B050;
    static final int C_GRACE = 0xFFDAA84A;

    /**
     * Maps a box kind to its loaded pool. The switch covers every LootboxType constant, so adding
     * a constant requires a new case here.
     */
    public static PoolConfig getPoolConfig(LootboxType type) {
        return switch (type) {
            case WEAPON -> CONFIG_WEAPONS;
            case ARMOR -> CONFIG_ARMORS;
            case CHARM -> CONFIG_CHARMS;
        };
    }

    public static void init() {
        loadConfigs();
        registerPackets();
        MinecraftForge.EVENT_BUS.register(HoryzenWeaponLootboxes.class);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> HoryzenWeaponLootboxesClient::initClient);
    }

    /**
     * Message ids are handed out in call order starting at 0. Both sides must register the same
     * messages in the same order, or the ids will point at different classes.
     */
    private static int packetId = 0;
    private static void registerPackets() {
        CHANNEL.registerMessage(packetId++, C2SRequestOpenOverview.class, C2SRequestOpenOverview::encode, C2SRequestOpenOverview::decode, C2SRequestOpenOverview::handle);
        CHANNEL.registerMessage(packetId++, S2COpenOverview.class, S2COpenOverview::encode, S2COpenOverview::decode, S2COpenOverview::handle);
        CHANNEL.registerMessage(packetId++, C2SStartRoll.class, C2SStartRoll::encode, C2SStartRoll::decode, C2SStartRoll::handle);
        CHANNEL.registerMessage(packetId++, S2COpenRoll.class, S2COpenRoll::encode, S2COpenRoll::decode, S2COpenRoll::handle);
    }

    // ======================== CONFIG LOAD ========================

    private static void loadConfigs() {
        // Each kind reads its own file. A broken file falls back to defaults for that kind only.
        CONFIG_WEAPONS = loadSingleConfig(PATH_WEAPONS, LootboxType.WEAPON);
        CONFIG_ARMORS  = loadSingleConfig(PATH_ARMORS, LootboxType.ARMOR);
        CONFIG_CHARMS  = loadSingleConfig(PATH_CHARMS, LootboxType.CHARM);
    }

    /**
     * Three cases. If the file is missing, a default pool is written out and returned. If the file
     * is present, it is parsed, a null result (such as an empty file) is replaced by the default,
     * and the result is passed through fixup. On a read, write or JSON error, the stack trace is
     * printed and an in-memory default is returned without touching the file.
     */
    private static PoolConfig loadSingleConfig(Path path, LootboxType type) {
        try {
            if (Files.notExists(path)) {
                PoolConfig cfg = createDefaultPool(type);
                try (Writer w = Files.newBufferedWriter(path)) { GSON.toJson(cfg, w); }
                return cfg;
            }
            try (Reader r = Files.newBufferedReader(path)) {
                PoolConfig cfg = GSON.fromJson(r, PoolConfig.class);
                if (cfg == null) cfg = createDefaultPool(type);
                cfg.fixup();
                return cfg;
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            return createDefaultPool(type);
        }
    }

    /**
     * Builds the pool used for a new file or a failed load. The weights equal each Rarity's
     * defaultWeight, and every rarity key gets a list, even if empty, so the get calls below never
     * see null. The armor pool uses a "set:diamond_set" id, which points into armor_sets.
     */
    private static PoolConfig createDefaultPool(LootboxType type) {
        PoolConfig p = new PoolConfig();
        p.enabled = true;
        p.roll_duration_ticks = 170;
        p.display_count = 58;

        p.rarity_weights.put("common", 100);
        p.rarity_weights.put("uncommon", 60);
        p.rarity_weights.put("rare", 30);
        p.rarity_weights.put("epic", 10);
        p.rarity_weights.put("legendary", 5);
        p.rarity_weights.put("mythic", 2);
        p.rarity_weights.put("godly", 1);

        for (Rarity r : Rarity.values()) p.pools.putIfAbsent(r.name().toLowerCase(Locale.ROOT), new ArrayList<>());

        if (type == LootboxType.WEAPON) {
            p.pools.get("common").addAll(List.of("minecraft:wooden_sword", "minecraft:stone_sword"));
            p.pools.get("rare").add("minecraft:diamond_sword");
        } else if (type == LootboxType.ARMOR) {
            p.armor_sets.put("diamond_set", List.of("minecraft:diamond_helmet", "minecraft:diamond_chestplate", "minecraft:diamond_leggings", "minecraft:diamond_boots"));
            p.pools.get("rare").add("set:diamond_set");
        } else if (type == LootboxType.CHARM) {
            p.pools.get("common").addAll(List.of("minecraft:compass", "minecraft:clock"));
            p.pools.get("rare").add("minecraft:golden_apple");
        }
        return p;
    }

    /**
     * Gson maps the JSON keys straight onto these public field names, so renaming a field breaks
     * existing config files. Each lootbox kind has its own instance.
     */
    public static class PoolConfig {
        public boolean enabled = true;
        public int roll_duration_ticks = 170;
        public int display_count = 58;
        public Map<String, Integer> rarity_weights = new LinkedHashMap<>();
        public Map<String, List<String>> pools = new LinkedHashMap<>();
        public Map<String, List<String>> armor_sets = new LinkedHashMap<>();

        /**
         * Repairs a parsed config. Null maps (an explicit JSON null) are replaced. Any missing
         * rarity key gets its default weight and an empty pool, while weights already in the file
         * are kept. The two numbers are clamped, so roll_duration_ticks 20 becomes 60 and
         * display_count 200 becomes 160. Keys that match no Rarity stay in the maps but are never
         * looked up.
         */
        public void fixup() {
            if (rarity_weights == null) rarity_weights = new LinkedHashMap<>();
            if (pools == null) pools = new LinkedHashMap<>();
            if (armor_sets == null) armor_sets = new LinkedHashMap<>();

            for (Rarity r : Rarity.values()) {
                rarity_weights.putIfAbsent(r.name().toLowerCase(Locale.ROOT), r.defaultWeight);
                pools.putIfAbsent(r.name().toLowerCase(Locale.ROOT), new ArrayList<>());
            }
            roll_duration_ticks = Mth.m_14045_(roll_duration_ticks, 60, 600);
            display_count = Mth.m_14045_(display_count, 28, 160);
        }
    }

    /**
     * Declaration order matters. rollReward adds up weights in values() order, and rarities travel
     * over the network as enum ordinals, so reordering the constants changes both the pick ranges
     * and the wire format.
     */
    public enum Rarity {
        COMMON("Common", 0xFF787060, ChatFormatting.GRAY, 100),
        UNCOMMON("Uncommon", 0xFF4A7838, ChatFormatting.GREEN, 60),
        RARE("Rare", 0xFF2858C0, ChatFormatting.BLUE, 30),
        EPIC("Epic", 0xFF6830A8, ChatFormatting.DARK_PURPLE, 10),
        LEGENDARY("Legendary", 0xFFBE8820, ChatFormatting.GOLD, 5),
        MYTHIC("Mythic", 0xFFB83080, ChatFormatting.LIGHT_PURPLE, 2),
        GODLY("Godly", 0xFFD8C028, ChatFormatting.YELLOW, 1);

        public final String displayName; public final int color; public final ChatFormatting formatting; public final int defaultWeight;
        Rarity(String dn, int c, ChatFormatting f, int dw) { this.displayName = dn; this.color = c; this.formatting = f; this.defaultWeight = dw; }
    }

    /**
     * An id whose text contains "set/" is treated as an armor set. The key after "set/" is looked
     * up in the ARMOR pool, and the set is shown by its second item, or its only item. For the
     * default diamond_set that is the chestplate. An id that cannot be parsed, or that resolves to
     * air, gives an empty stack.
     */
    public record RewardEntry(ResourceLocation itemId, Rarity rarity) {
        public ItemStack createStack() {
            String idStr = itemId.toString();
            if (idStr.contains("set/")) {
                String setKey = idStr.substring(idStr.indexOf("set/") + 4);
                PoolConfig cfg = getPoolConfig(LootboxType.ARMOR);
                List<String> s = cfg.armor_sets.get(setKey);
                if (s != null && !s.isEmpty()) {
                    // zestaw reprezentuje jego drugi element (albo jedyny)
                    ResourceLocation rl = ResourceLocation.m_135820_(s.size() > 1 ? s.get(1) : s.get(0));
                    if (rl == null) return ItemStack.f_41583_;
                    Item found = ForgeRegistries.ITEMS.getValue(rl);
                    return (found == null || found == Items.f_41852_) ? ItemStack.f_41583_ : new ItemStack(found);
                }
            }
            Item item = ForgeRegistries.ITEMS.getValue(itemId);
            return (item == null || item == Items.f_41852_) ? ItemStack.f_41583_ : new ItemStack(item);
        }
    }

    /**
     * displayItems is the scrolling strip and stopIndex is where it halts. createRoll always puts
     * reward at that index.
     */
    public record RollPayload(List<RewardEntry> displayItems, RewardEntry reward, int stopIndex, int durationTicks) {}

    // ======================== PERSISTENT DATA ========================

    private static CompoundTag getRoot(Player p) {
        // Reading a compound that is absent yields a new tag that is not attached, so it is put
        // back explicitly. Otherwise writes into it would be lost. The inner root gets the same
        // treatment.
        CompoundTag pp = p.getPersistentData().m_128469_(PERSISTED_PARENT);
        if (!p.getPersistentData().m_128441_(PERSISTED_PARENT)) p.getPersistentData().m_128365_(PERSISTED_PARENT, pp);
        if (!pp.m_128441_(TAG_ROOT)) pp.m_128365_(TAG_ROOT, new CompoundTag());
        return pp.m_128469_(TAG_ROOT);
    }

    /**
     * Writes the default counts exactly once per player, guarded by InitDone. Every count accessor
     * calls this first, so a count is never read from a compound that was never set up.
     */
    static void ensureInitialized(Player p) {
        CompoundTag r = getRoot(p);
        if (!r.m_128471_(TAG_INIT)) {
            r.m_128379_(TAG_INIT, true);
            r.m_128405_(TAG_WEAPON_BOXES, DEFAULT_WEAPON_BOXES);
            r.m_128405_(TAG_ARMOR_BOXES,  DEFAULT_ARMOR_BOXES);
            r.m_128405_(TAG_CHARM_BOXES,  DEFAULT_CHARM_BOXES);
        }
    }

    /**
     * The switch covers every LootboxType, so each kind maps to exactly one NBT key.
     */
    private static String tagFor(LootboxType t) { return switch(t){ case WEAPON->TAG_WEAPON_BOXES; case ARMOR->TAG_ARMOR_BOXES; case CHARM->TAG_CHARM_BOXES; }; }
    /**
     * An absent key reads as 0.
     */
    public static int getBoxes(Player p, LootboxType t){ ensureInitialized(p); return getRoot(p).m_128451_(tagFor(t)); }
    /**
     * Negative values are stored as 0, so a count can never go below zero.
     */
    public static void setBoxes(Player p, LootboxType t, int v){ ensureInitialized(p); getRoot(p).m_128405_(tagFor(t), Math.max(0,v)); }
    /**
     * Read-modify-write through setBoxes. A negative v removes boxes but stops at 0.
     */
    public static void addBoxes(Player p, LootboxType t, int v){ setBoxes(p,t,getBoxes(p,t)+v); }
    /**
     * Returns false without writing when the count is already 0 or less. The roll handler depends
     * on that to refuse a roll.
     */
    public static boolean removeBox(Player p, LootboxType t) { int c = getBoxes(p,t); if (c<=0) return false; setBoxes(p,t,c-1); return true; }

    /**
     * Makes sure every player who logs in has an initialized compound.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e){ ensureInitialized(e.getEntity()); }
    /**
     * On respawn or a similar clone, the old entity's root compound is copied (not shared) onto
     * the new entity, which carries the box counts over.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e){ CompoundTag op=e.getOriginal().getPersistentData().m_128469_(PERSISTED_PARENT); if(op.m_128441_(TAG_ROOT)) e.getEntity().getPersistentData().m_128469_(PERSISTED_PARENT).m_128365_(TAG_ROOT, op.m_128469_(TAG_ROOT).m_6426_()); }
    /**
     * Reads all three counts after initialization and sends them only to this player.
     */
    public static void sendOverview(ServerPlayer sp){ ensureInitialized(sp); CHANNEL.send(PacketDistributor.PLAYER.with(()->sp), new S2COpenOverview(getBoxes(sp,LootboxType.WEAPON), getBoxes(sp,LootboxType.ARMOR), getBoxes(sp,LootboxType.CHARM))); }

    // ======================== KOMENDY ========================

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event){
        // Needs permission level 2. The amount must be at least 1. The type word is matched
        // case-insensitively against LootboxType names, and an unknown word returns 0 without a
        // message and without changing anything.
        event.getDispatcher().register(Commands.m_82127_("lootbox").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .suggests((ctx, b) -> { for(LootboxType t : LootboxType.values()) b.suggest(t.name().toLowerCase(Locale.ROOT)); return b.buildFuture(); })
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    ServerPlayer t = EntityArgument.m_91474_(ctx, "target");
                                                    LootboxType lt = parseLootboxType(StringArgumentType.getString(ctx, "type"));
                                                    if(lt == null) return 0;
                                                    addBoxes(t, lt, IntegerArgumentType.getInteger(ctx, "amount"));
                                                    return 1;
                                                }))))));
    }

    /**
     * valueOf throws for any unknown name, and that is turned into null. For example "Armor"
     * becomes ARMOR, while "armour" becomes null.
     */
    private static LootboxType parseLootboxType(String s) {
        try { return LootboxType.valueOf(s.toUpperCase(Locale.ROOT)); } catch (Exception e) { return null; }
    }

    /**
     * Builds the strip. The reward is drawn with rarity weights, and every other slot is a uniform
     * pick from all entries, so the filler does not follow the reward odds. With display_count 58,
     * the stop index is 44 plus 0 to 7, giving 44..51. With the minimum 28 the formula gives
     * 14..21, and the floor of 18 raises that to 18..21. The index always stays below total. With
     * no entries at all, a fixed 42-slot strip of stone swords stopping at 33 is returned.
     */
    static RollPayload createRoll(LootboxType type, RandomSource rng) {
        PoolConfig cfg = getPoolConfig(type);
        List<RewardEntry> all = getAllConfiguredEntries(type);
        if (all.isEmpty()) return new RollPayload(Collections.nCopies(42, new RewardEntry(new ResourceLocation("minecraft:stone_sword"), Rarity.COMMON)), new RewardEntry(new ResourceLocation("minecraft:stone_sword"), Rarity.COMMON), 33, cfg.roll_duration_ticks);

        RewardEntry reward = rollReward(type, rng);
        int total = cfg.display_count;
        int stop = Math.max(18, total - 14 + rng.m_188503_(8));
        List<RewardEntry> display = new ArrayList<>();
        for (int i = 0; i < total; i++) display.add((i == stop) ? reward : all.get(rng.m_188503_(all.size())));
        return new RollPayload(display, reward, stop, cfg.roll_duration_ticks);
    }

    /**
     * Weighted pick over the rarities whose pool has at least one usable entry, in Rarity order.
     * With the default weapon pools, only common (100) and rare (30) qualify, so the total is 130.
     * A pick of 0..99 chooses common and 100..129 chooses rare. An item is then picked uniformly
     * within the chosen pool. COMMON is only the starting value, since pick is always below the
     * total.
     */
    private static RewardEntry rollReward(LootboxType type, RandomSource rng) {
        PoolConfig cfg = getPoolConfig(type);
        Map<Rarity, Integer> active = new LinkedHashMap<>();
        for (Rarity r : Rarity.values()) {
            if (!getEntriesForRarity(type, r).isEmpty()) active.put(r, cfg.rarity_weights.getOrDefault(r.name().toLowerCase(Locale.ROOT), r.defaultWeight));
        }
        int total = active.values().stream().mapToInt(i -> i).sum();
        int pick = rng.m_188503_(total);
        int run = 0;
        Rarity chosen = Rarity.COMMON;
        for (var e : active.entrySet()) { run += e.getValue(); if (pick < run) { chosen = e.getKey(); break; } }
        List<RewardEntry> pool = getEntriesForRarity(type, chosen);
        return pool.get(rng.m_188503_(pool.size()));
    }

    /**
     * Concatenates the entries of all rarities, common first. createRoll uses this list both for
     * its empty check and as the source of filler.
     */
    static List<RewardEntry> getAllConfiguredEntries(LootboxType type) {
        List<RewardEntry> out = new ArrayList<>(); for (Rarity r : Rarity.values()) out.addAll(getEntriesForRarity(type, r)); return out;
    }

    /**
     * Turns the config strings for one rarity into entries. "set:" ids become namespaced set
     * locations. Other strings that fail to parse as a resource location are dropped without an
     * error.
     */
    private static List<RewardEntry> getEntriesForRarity(LootboxType type, Rarity r) {
        PoolConfig cfg = getPoolConfig(type);
        List<String> ids = cfg.pools.getOrDefault(r.name().toLowerCase(Locale.ROOT), Collections.emptyList());
        List<RewardEntry> out = new ArrayList<>();
        for (String id : ids) {
            // Set ids become a horyzencore-namespaced location with the path "set/<key>", such as
            // "set/diamond_set" (':' is not allowed in a path). createStack, the roll handler and
            // the tooltip cache find the set key by searching for "set/".
            if (id.startsWith("set:")) out.add(new RewardEntry(new ResourceLocation(MODID, "set/" + id.substring(4)), r));
            else { ResourceLocation rl = ResourceLocation.m_135820_(id); if (rl != null) out.add(new RewardEntry(rl, r)); }
        }
        return out;
    }

    // ======================== PAKIETY GŁÓWNE ========================

    public static class C2SRequestOpenOverview {
        /**
         * Carries no data. The server replies with the sender's current counts.
         */
        public C2SRequestOpenOverview() {}
        public static void encode(C2SRequestOpenOverview m, FriendlyByteBuf b) {}
        public static C2SRequestOpenOverview decode(FriendlyByteBuf b) { return new C2SRequestOpenOverview(); }
        /**
         * enqueueWork moves the reply onto the server main thread, where player NBT is read. A
         * missing sender is ignored.
         */
        public static void handle(C2SRequestOpenOverview m, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> { ServerPlayer sp = ctx.get().getSender(); if (sp != null) sendOverview(sp); }); ctx.get().setPacketHandled(true); }
    }

    public static class S2COpenOverview {
        /**
         * Counts are written and read in the order weapon, armor, charm. encode and decode must
         * keep the same order.
         */
        public final int weaponBoxes, armorBoxes, charmBoxes; public S2COpenOverview(int w, int a, int c){weaponBoxes=w; armorBoxes=a; charmBoxes=c;}
        public static void encode(S2COpenOverview m, FriendlyByteBuf b){b.writeInt(m.weaponBoxes); b.writeInt(m.armorBoxes); b.writeInt(m.charmBoxes);}
        public static S2COpenOverview decode(FriendlyByteBuf b){return new S2COpenOverview(b.readInt(), b.readInt(), b.readInt());}
        /**
         * Runs on the client main thread. If no handler has been installed, the packet is consumed
         * and nothing opens.
         */
        public static void handle(S2COpenOverview m, Supplier<NetworkEvent.Context> ctx){ ctx.get().enqueueWork(() -> { if (clientHandler != null) clientHandler.open(m.weaponBoxes, m.armorBoxes, m.charmBoxes); }); ctx.get().setPacketHandled(true); }
        /**
         * Installed by client code. It stays null on a server, so this packet is ignored there.
         */
        public static ClientHandler clientHandler = null;
        public interface ClientHandler { void open(int w, int a, int c); }
    }

    public static class C2SStartRoll {
        /**
         * The only data the client sends is the box kind, written as its enum ordinal. Everything
         * else is decided on the server.
         */
        private final LootboxType type; public C2SStartRoll(LootboxType t){type=t;}
        public static void encode(C2SStartRoll m, FriendlyByteBuf b){b.m_130068_(m.type);} public static C2SStartRoll decode(FriendlyByteBuf b){return new C2SStartRoll(b.m_130066_(LootboxType.class));}
        /**
         * Order on the server: check that the pool is enabled, then spend a box, and only if one
         * was spent, roll. For an armor set, every listed piece is created and given. Otherwise
         * the single stack from createStack is given, skipping an empty one. Whatever does not fit
         * in the inventory is dropped at the player. After that, the roll and the updated counts
         * are sent back and the quest system is told. If the pool is disabled or the player has no
         * boxes, nothing is sent.
         */
        public static void handle(C2SStartRoll m, Supplier<NetworkEvent.Context> ctx){ ctx.get().enqueueWork(()->{ ServerPlayer sp = ctx.get().getSender(); if (sp == null) return; PoolConfig cfg = getPoolConfig(m.type); if (cfg.enabled && removeBox(sp, m.type)) { RollPayload p = createRoll(m.type, sp.m_217043_()); String rid = p.reward().itemId().toString(); if (m.type == LootboxType.ARMOR && rid.contains("set/")) { String key = rid.substring(rid.indexOf("set/")+4); for (String id : cfg.armor_sets.getOrDefault(key, List.of())) { ItemStack s = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id))); if (!sp.m_150109_().m_36054_(s)) sp.m_36176_(s, false); } } else { ItemStack s = p.reward().createStack(); if (!s.m_41619_() && !sp.m_150109_().m_36054_(s)) sp.m_36176_(s, false); } CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2COpenRoll(p, m.type, getBoxes(sp, LootboxType.WEAPON), getBoxes(sp, LootboxType.ARMOR), getBoxes(sp, LootboxType.CHARM))); QuestSystem.onLootboxOpened(sp); } }); ctx.get().setPacketHandled(true); }
    }

    public static class S2COpenRoll {
        /**
         * wAfter, aAfter and cAfter are the counts after this roll, so the client can refresh
         * without a second request.
         */
        public final RollPayload payload; public final LootboxType type; public final int wAfter, aAfter, cAfter; public S2COpenRoll(RollPayload p, LootboxType t, int w, int a, int c){payload=p;type=t;wAfter=w;aAfter=a;cAfter=c;}
        /**
         * Wire order: type, three counts, duration, stop index, reward id and rarity, strip
         * length, then id and rarity for each strip entry. decode reads the same sequence.
         */
        public static void encode(S2COpenRoll m, FriendlyByteBuf b){ b.m_130068_(m.type); b.writeInt(m.wAfter); b.writeInt(m.aAfter); b.writeInt(m.cAfter); b.writeInt(m.payload.durationTicks()); b.writeInt(m.payload.stopIndex()); b.m_130085_(m.payload.reward().itemId()); b.m_130068_(m.payload.reward().rarity()); b.writeInt(m.payload.displayItems().size()); for (RewardEntry e : m.payload.displayItems()) { b.m_130085_(e.itemId()); b.m_130068_(e.rarity()); } }
        /**
         * Reads the fields in exactly the order encode wrote them. Getting one field out of order
         * would shift every value after it.
         */
        public static S2COpenRoll decode(FriendlyByteBuf b){ LootboxType t=b.m_130066_(LootboxType.class); int w=b.readInt(), a=b.readInt(), c=b.readInt(); int dur=b.readInt(), stop=b.readInt(); RewardEntry rw=new RewardEntry(b.m_130281_(), b.m_130066_(Rarity.class)); int sz=b.readInt(); List<RewardEntry> its=new ArrayList<>(); for(int i=0;i<sz;i++) its.add(new RewardEntry(b.m_130281_(), b.m_130066_(Rarity.class))); return new S2COpenRoll(new RollPayload(its, rw, stop, dur), t, w, a, c); }
        /**
         * Hands the decoded roll to the client hook on the main thread, or drops it if no hook is
         * installed.
         */
        public static void handle(S2COpenRoll m, Supplier<NetworkEvent.Context> ctx){ ctx.get().enqueueWork(() -> { if (clientHandler != null) clientHandler.open(m.payload, m.type, m.wAfter, m.aAfter, m.cAfter); }); ctx.get().setPacketHandled(true); }
        /**
         * Set by client code. It stays null on a dedicated server.
         */
        public static ClientHandler clientHandler = null;
        public interface ClientHandler { void open(RollPayload payload, LootboxType type, int wAfter, int aAfter, int cAfter); }
    }

    // ======================== HELPERY GRAFICZNE ========================

    static void fill(GuiGraphics g, int x1, int y1, int x2, int y2, int c) { g.m_280509_(x1, y1, x2, y2, c); }
    /**
     * Draws a one-pixel outline inside the w×h box as four thin fills: top row, bottom row, left
     * column, right column. For w=10 and h=4, the rows span x..x+10 at y and at y+3.
     */
    static void rect1(GuiGraphics g, int x, int y, int w, int h, int c) { fill(g, x, y, x + w, y + 1, c); fill(g, x, y + h - 1, x + w, y + h, c); fill(g, x, y, x + 1, y + h, c); fill(g, x + w - 1, y, x + w, y + h, c); }
    /**
     * Clamps alpha to 0..255 and puts it in the top byte over the low 24 bits of rgb. For example,
     * rgba(0xC3923A, 70) gives 0x46C3923A, and an alpha of 300 becomes 255.
     */
    static int rgba(int rgb, int a) { return (Mth.m_14045_(a, 0, 255) << 24) | (rgb & 0xFFFFFF); }
    /**
     * Drops the rarity color's own alpha so callers can apply theirs with rgba.
     */
    static int rRgb(Rarity r) { return r.color & 0xFFFFFF; }
    /**
     * Clamps v to the range 0..1.
     */
    static float c01(float v) { return Math.max(0f, Math.min(1f, v)); }
    /**
     * Cubic ease-out on an input clamped to 0..1. At x=0.5 it returns 1-0.125 = 0.875.
     */
    static float eOC(float x) { x = c01(x); return 1f - (float) Math.pow(1f - x, 3); }
    /**
     * Quartic ease-out. At x=0.5 it returns 1-0.0625 = 0.9375.
     */
    static float eOQ(float x) { x = c01(x); return 1f - (float) Math.pow(1f - x, 4); }
    /**
     * Exponential ease-out. At x=0.5 it returns 1-2^-5 = 0.96875. The special case forces exactly
     * 1 at the end, because the formula alone gives 1-2^-10 there.
     */
    static float eOE(float x) { x = c01(x); return x >= 1f ? 1f : 1f - (float) Math.pow(2, -10 * x); }
    /**
     * Quadratic ease-in-out, symmetric around 0.5. At x=0.25 it returns 0.125, and at x=0.75 it
     * returns 0.875.
     */
    static float eIQ(float x) { x = c01(x); return x < 0.5f ? 2f * x * x : 1f - (float) Math.pow(-2f * x + 2f, 2) / 2f; }
    /**
     * Progress of a segment that starts at d and lasts dur, in the same time units as el. With
     * el=1500, d=1000 and dur=1000 it returns 0.5. Before d it returns 0, and after d+dur it
     * returns 1.
     */
    static float phase(long el, float d, float dur) { return c01((el - d) / dur); }
    /**
     * Intensity factor per rarity, rising from 0.7 for common to 3.1 for godly.
     */
    static float rarPow(Rarity r) { return switch (r) { case COMMON -> 0.7f; case UNCOMMON -> 0.88f; case RARE -> 1.1f; case EPIC -> 1.4f; case LEGENDARY -> 1.85f; case MYTHIC -> 2.3f; case GODLY -> 3.1f; }; }
    /**
     * Scaled text width, truncated toward zero. The same truncation is used wherever widths are
     * compared.
     */
    static int scaledW(Font f, String t, float s) { return (int) (f.m_92895_(t) * s); }

    /**
     * Returns the text unchanged if it fits in mw at scale s. Otherwise characters are added while
     * the prefix plus "..." still fits, and "..." is appended. If not even one character fits, the
     * result is just "...". Null or empty text gives "".
     */
    static String fitText(Font f, String t, int mw, float s) {
        if (t == null || t.isEmpty()) return "";
        if (scaledW(f, t, s) <= mw) return t;
        int ew = scaledW(f, "...", s);
        StringBuilder o = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            String n = o + String.valueOf(t.charAt(i));
            if (scaledW(f, n, s) + ew > mw) break;
            o.append(t.charAt(i));
        }
        return o + "...";
    }

    /**
     * Draws a semi-transparent black copy one scaled pixel down and right as a shadow, then the
     * colored text on top. The pose push and pop keep the translate and scale from leaking into
     * later drawing.
     */
    static void txt(GuiGraphics g, Font f, String t, int x, int y, int c, float s) {
        PoseStack p = g.m_280168_();
        p.m_85836_();
        p.m_252880_(x, y, 0.0F);
        p.m_85841_(s, s, 1.0F);
        g.m_280056_(f, t, 1, 1, rgba(0, 120), false);
        g.m_280056_(f, t, 0, 0, c, false);
        p.m_85849_();
    }

    /**
     * Centers on cx using the scaled, truncated width.
     */
    static void txtC(GuiGraphics g, Font f, String t, int cx, int y, int c, float s) { txt(g, f, t, cx - scaledW(f, t, s) / 2, y, c, s); }

    /**
     * Lays out each character separately with gap pixels between them. The total width is the sum
     * of the truncated per-character widths plus (length-1) gaps, and the row is centered on cx.
     * Three characters of width 6 at s=1 with gap 2 make tw=22, starting at cx-11.
     */
    static void engrave(GuiGraphics g, Font f, String t, int cx, int y, int c, float s, int gap) {
        int tw = 0;
        for (int i = 0; i < t.length(); i++) { tw += (int) (f.m_92895_(t.substring(i, i + 1)) * s); if (i < t.length() - 1) tw += gap; }
        int cur = cx - tw / 2;
        PoseStack p = g.m_280168_();
        for (int i = 0; i < t.length(); i++) {
            String ch = t.substring(i, i + 1);
            int cw = (int) (f.m_92895_(ch) * s);
            p.m_85836_();
            p.m_252880_(cur, y, 0.0F);
            p.m_85841_(s, s, 1.0F);
            g.m_280056_(f, ch, 1, 1, rgba(0, 100), false);
            g.m_280056_(f, ch, 0, 0, c, false);
            p.m_85849_();
            cur += cw + gap;
        }
    }

    /**
     * Four one-pixel arms of length arm around the center. Alpha falls off linearly from 255 next
     * to the center to 0 at the tip, and the center pixel is drawn with the full color last. With
     * arm=11, the pixel at i=5 gets alpha 139.
     */
    static void cross(GuiGraphics g, int cx, int cy, int arm, int col) {
        for (int i = 0; i <= arm; i++) {
            int a = (int) (255 * (1f - (float) i / arm));
            int cc = rgba(col & 0xFFFFFF, a);
            fill(g, cx + i, cy, cx + i + 1, cy + 1, cc);
            fill(g, cx - i - 1, cy, cx - i, cy + 1, cc);
            fill(g, cx, cy + i, cx + 1, cy + i + 1, cc);
            fill(g, cx, cy - i - 1, cx + 1, cy - i, cc);
        }
        fill(g, cx, cy, cx + 1, cy + 1, col);
    }

    /**
     * Five rows 1, 3, 5, 3 and 1 pixels wide around (cx, cy). The single-pixel tips use alpha 160,
     * and the middle rows use col as given.
     */
    static void diamond(GuiGraphics g, int cx, int cy, int col) {
        fill(g, cx, cy - 2, cx + 1, cy - 1, rgba(col & 0xFFFFFF, 160));
        fill(g, cx - 1, cy - 1, cx + 2, cy, col);
        fill(g, cx - 2, cy, cx + 3, cy + 1, col);
        fill(g, cx - 1, cy + 1, cx + 2, cy + 2, col);
        fill(g, cx, cy + 2, cx + 1, cy + 3, rgba(col & 0xFFFFFF, 160));
    }

    /**
     * Paints an opaque backing, then a pulsing outer glow up to 6 px outside the box, then six
     * nested inset outlines, highlight and shadow edges, inner shading strips, and the animated
     * corner crosses and edge diamonds. now is a millisecond clock, and each sine uses its own
     * period so the pulses drift apart. bG, for example, swings between 10 and 26.
     */
    static void gothicFrame(GuiGraphics g, int x, int y, int w, int h, long now) {
        fill(g, x, y, x + w, y + h, 0xFF010101);
        fill(g, x + 1, y + 1, x + w - 1, y + h - 1, 0xFF0A0806);

        int bG = 18 + (int) (Math.sin(now / 1400.0) * 8);
        fill(g, x - 6, y - 6, x + w + 6, y - 3, rgba(0x6A1208, bG));
        fill(g, x - 6, y + h + 3, x + w + 6, y + h + 6, rgba(0x6A1208, bG / 2));
        fill(g, x - 6, y - 6, x - 3, y + h + 6, rgba(0x6A1208, bG / 2));
        fill(g, x + w + 3, y - 6, x + w + 6, y + h + 6, rgba(0x6A1208, bG / 2));
        fill(g, x - 4, y - 4, x + w + 4, y - 2, rgba(0xDAA84A, 14 + (int) (Math.sin(now / 900.0) * 6)));

        rect1(g, x, y, w, h, 0xFF0A0604);
        rect1(g, x + 1, y + 1, w - 2, h - 2, rgba(0x3A2208, 220));
        rect1(g, x + 2, y + 2, w - 4, h - 4, rgba(0x6E4E1A, 200));
        rect1(g, x + 3, y + 3, w - 6, h - 6, rgba(0x5A3E10, 180));
        rect1(g, x + 5, y + 5, w - 10, h - 10, rgba(0x2A1B08, 180));
        rect1(g, x + 6, y + 6, w - 12, h - 12, rgba(0x0A0604, 160));

        fill(g, x + 3, y + 3, x + w - 3, y + 4, rgba(0xC3923A, 70));
        fill(g, x + 3, y + 3, x + 4, y + h - 3, rgba(0xC3923A, 28));
        fill(g, x + 3, y + h - 4, x + w - 3, y + h - 3, rgba(0x0A0604, 100));
        fill(g, x + w - 4, y + 3, x + w - 3, y + h - 3, rgba(0x0A0604, 70));

        fill(g, x + 2, y + 2, x + w - 2, y + 9, rgba(0, 80));
        fill(g, x + 2, y + h - 9, x + w - 2, y + h - 2, rgba(0, 60));
        fill(g, x + 2, y + 2, x + 9, y + h - 2, rgba(0, 55));
        fill(g, x + w - 9, y + 2, x + w - 2, y + h - 2, rgba(0, 55));

        int cA = 140 + (int) (Math.sin(now / 520.0) * 60);
        int cc = rgba(0xB88828, cA);
        cross(g, x + 14, y + 14, 11, cc); cross(g, x + w - 15, y + 14, 11, cc);
        cross(g, x + 14, y + h - 15, 11, cc); cross(g, x + w - 15, y + h - 15, 11, cc);
        int dA = 110 + (int) (Math.sin(now / 780.0) * 40);
        int dc = rgba(0xA07818, dA);
        diamond(g, x + w / 2, y + 2, dc); diamond(g, x + w / 2, y + h - 3, dc);
        diamond(g, x + 2, y + h / 2, dc); diamond(g, x + w - 3, y + h / 2, dc);
        fill(g, x + 45, y + 3, x + w - 45, y + 4, rgba(0xFFF0A0, 8));
    }

    /**
     * A two-row line with a pulsing diamond at its midpoint. The line's alpha swings between 41
     * and 69.
     */
    static void runeDivider(GuiGraphics g, int x, int y, int w, long now) {
        int a = 55 + (int) (Math.sin(now / 700.0) * 14);
        fill(g, x, y, x + w, y + 1, rgba(0x6A4C1A, a));
        fill(g, x, y + 1, x + w, y + 2, rgba(0x1A0E04, a / 2));
        diamond(g, x + w / 2, y, rgba(0xC4962A, 155 + (int) (Math.sin(now / 600.0) * 50)));
    }

    /**
     * Draws h rows upward from baseY. For row fraction t, alpha is (1-t)^1.3 × inten × pulse ×
     * 210, so it fades toward the top. The half width shrinks from 6×inten toward 45% of that but
     * never below 2. Each row also gets 6-px side glows at a quarter of its alpha. At inten=1, row
     * t=0 has half width 6.
     */
    static void gracePillar(GuiGraphics g, int cx, int baseY, int h, float inten, long now, int tint) {
        float pulse = 0.8f + 0.2f * (float) Math.sin(now / 580.0);
        for (int dy = 0; dy < h; dy++) {
            float t = (float) dy / h;
            float fall = (float) Math.pow(1f - t, 1.3);
            int ia = (int) (fall * inten * pulse * 210);
            if (ia <= 0) continue;
            int half = Math.max(2, (int) ((1f - t * 0.55f) * 6f * inten));
            int cy = baseY - dy;
            fill(g, cx - half, cy, cx + half + 1, cy + 1, rgba(tint, Math.min(ia, 255)));
            int ea = ia / 4;
            if (ea > 0) {
                fill(g, cx - half - 6, cy, cx - half, cy + 1, rgba(tint, Math.min(ea, 255)));
                fill(g, cx + half + 1, cy, cx + half + 7, cy + 1, rgba(tint, Math.min(ea, 255)));
            }
        }
    }

    /**
     * Places count glyphs on an ellipse, starting at the top. Glyph i lights once lit exceeds
     * i/count×0.65, so every glyph is lit by lit 0.65, and each fades in over the next 0.08. With
     * count 20, glyph 10 lights after 0.325. Lit glyphs cycle through four shapes by i%4. Unlit
     * ones show as faint dots.
     */
    static void runeCircle(GuiGraphics g, int cx, int cy, int rx, int ry, int count, float lit, long now) {
        for (int i = 0; i < count; i++) {
            double a = (2 * Math.PI * i / count) - Math.PI / 2;
            int px = cx + (int) (Math.cos(a) * rx);
            int py = cy + (int) (Math.sin(a) * ry);
            float thr = ((float) i / count) * 0.65f;
            boolean on = lit > thr;

            if (on) {
                float in = c01((lit - thr) / 0.08f);
                float p = 0.6f + 0.4f * (float) Math.sin(now / 340.0 + i * 0.9);
                int ia = (int) (in * p * 240);
                int gl = (int) (in * p * 90);

                fill(g, px - 4, py - 4, px + 5, py + 5, rgba(0xB88828, gl));
                fill(g, px - 2, py - 2, px + 3, py + 3, rgba(0xC4A038, gl));

                if (i % 4 == 0) cross(g, px, py, 4, rgba(0xD4A838, ia));
                else if (i % 4 == 1) diamond(g, px, py, rgba(0xC49020, ia));
                else if (i % 4 == 2) { fill(g, px - 1, py - 2, px + 2, py + 3, rgba(0xB88828, ia)); fill(g, px, py - 1, px + 1, py + 2, rgba(0xF0D878, ia)); }
                else { fill(g, px - 2, py, px + 3, py + 1, rgba(0xC4A038, ia)); fill(g, px, py - 2, px + 1, py + 3, rgba(0xC4A038, ia)); }
            } else {
                int da = 14 + (int) (Math.sin(now / 2200.0 + i * 1.4) * 6);
                fill(g, px, py, px + 1, py + 1, rgba(0x3A2810, da));
            }
        }
    }

    /**
     * For each lit point, using the same thresholds as runeCircle but a fade of 0.12, draws 20
     * dots from the point toward the center. Alpha grows toward the center, up to 55, and each dot
     * wobbles sideways by up to 1.4 px.
     */
    static void energyBeams(GuiGraphics g, int cx, int cy, int rx, int ry, int count, float lit, long now) {
        for (int i = 0; i < count; i++) {
            float thr = ((float) i / count) * 0.65f;
            if (lit <= thr) continue;
            float in = c01((lit - thr) / 0.12f);
            double a = (2 * Math.PI * i / count) - Math.PI / 2;
            int ox = cx + (int) (Math.cos(a) * rx);
            int oy = cy + (int) (Math.sin(a) * ry);

            for (int s = 0; s < 20; s++) {
                float t = s / 20f;
                float w = (float) Math.sin(now / 200.0 + i * 2 + s * 0.5) * 1.4f;
                int lx = (int) (ox + (cx - ox) * t + w);
                int ly = (int) (oy + (cy - oy) * t);
                int ba = (int) (t * in * 55);
                if (ba > 0) fill(g, lx, ly, lx + 1, ly + 1, rgba(0xC4A038, ba));
            }
        }
    }

    /**
     * Ten horizontal dark bands spread down the area, each drifting up and down on its own slow
     * sine. Band b has alpha ba-2b, and a band with alpha of 0 or less is skipped.
     */
    static void fog(GuiGraphics g, int x, int y, int w, int h, long now, int ba) {
        for (int b = 0; b < 10; b++) {
            float o = (float) Math.sin(now / (2800.0 + b * 420) + b * 1.8) * 0.28f;
            int iy = y + (int) ((b / 10f + o) * h);
            int bH = 2 + (b % 4);
            int a = ba - b * 2 + (int) (Math.sin(now / (1800.0 + b * 260)) * 0.4);
            if (a > 0) fill(g, x, iy, x + w, iy + bH, rgba(0x0E0C08, Math.min(a, 255)));
        }
    }

    /**
     * Darkens the screen edges. The top and bottom 35 rows fade from s to near 0, and the side 28
     * columns start at s×3/4. With s=140, row 0 gets alpha 140 and row 34 gets 140-34×4 = 4.
     */
    static void vignette(GuiGraphics g, int w, int h, int s) {
        for (int i = 0; i < 35; i++) fill(g, 0, i, w, i + 1, rgba(0, Math.max(0, s - i * s / 35)));
        for (int i = 0; i < 35; i++) fill(g, 0, h - i - 1, w, h - i, rgba(0, Math.max(0, s - i * s / 35)));
        for (int i = 0; i < 28; i++) fill(g, i, 0, i + 1, h, rgba(0, Math.max(0, s * 3 / 4 - i * s / 37)));
        for (int i = 0; i < 28; i++) fill(g, w - i - 1, 0, w - i, h, rgba(0, Math.max(0, s * 3 / 4 - i * s / 37)));
    }

    // ======================== CZĄSTECZKI ========================
    // type: 0=ember  1=ash  2=soul  3=burst  4=spark

    static final class Particles {
        /**
         * A fixed ring of MAX slots stored as parallel arrays. Each spawn takes slot head%MAX and
         * advances head, so once the ring is full the oldest slots are overwritten. born==0 marks
         * a slot that was never used.
         */
        static final int MAX = 500;
        final long[]  born  = new long[MAX];
        final float[] px    = new float[MAX];
        final float[] py    = new float[MAX];
        final float[] vx    = new float[MAX];
        final float[] vy    = new float[MAX];
        final float[] life  = new float[MAX];
        final float[] sz    = new float[MAX];
        final int[]   rgb   = new int[MAX];
        final int[]   type  = new int[MAX];
        int head = 0;

        /**
         * Spawns n embers along the line y=by between x and x+w. Each drifts sideways by up to 0.4
         * and rises at 0.3..0.8 per step, lives 0.9..2 s, and takes one of four warm colors.
         */
        void ember(int x, int w, int by, int n) {
            long t = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                int s = head++ % MAX;
                type[s]=0; born[s]=t;
                px[s]=x+(float)(Math.random()*w); py[s]=by;
                vx[s]=(float)(Math.random()*0.8-0.4);
                vy[s]=-(float)(Math.random()*0.5+0.3);
                life[s]=900f+(float)(Math.random()*1100);
                sz[s]=1f;
                double r=Math.random();
                rgb[s]=r<0.35?0xC45A10:r<0.65?0xAA4208:r<0.85?0xE0B050:0xFFF0B0;
            }
        }

        /**
         * Slower and longer-lived than embers: rise 0.08..0.23 per step, life 2.4..4.6 s, in dark
         * ash colors.
         */
        void ash(int x, int w, int by, int n) {
            long t = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                int s = head++ % MAX;
                type[s]=1; born[s]=t;
                px[s]=x+(float)(Math.random()*w); py[s]=by;
                vx[s]=(float)(Math.random()*0.4-0.2);
                vy[s]=-(float)(Math.random()*0.15+0.08);
                life[s]=2400f+(float)(Math.random()*2200);
                sz[s]=1f;
                double r=Math.random();
                rgb[s]=r<0.5?0x4A3A20:r<0.8?0x2A1A0C:0x6A5A38;
            }
        }

        /**
         * Spawn points use a uniform angle and a uniform radius up to rad, so they cluster toward
         * the center. Each particle rises at 0.2..0.8 per step, is 1 to 3 px in size and gets one
         * of four cool colors.
         */
        void soul(int cx, int cy, int rad, int n) {
            long t = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                int s = head++ % MAX;
                type[s]=2; born[s]=t;
                double a=Math.random()*Math.PI*2;
                float r=(float)(Math.random()*rad);
                px[s]=cx+(float)(Math.cos(a)*r); py[s]=cy+(float)(Math.sin(a)*r);
                vx[s]=(float)(Math.random()*0.3-0.15);
                vy[s]=-(float)(Math.random()*0.6+0.2);
                life[s]=1600f+(float)(Math.random()*1800);
                sz[s]=1f+(float)(Math.random()*2f);
                double rr=Math.random();
                rgb[s]=rr<0.3?0x70A0E0:rr<0.6?0x4080C0:rr<0.85?0xA0D0FF:0xE0F0FF;
            }
        }

        /**
         * All particles start at the origin and move out in a random direction at speed 0.5..4.
         * Each of the four colors is chosen with a 25% chance.
         */
        void burst(float ox, float oy, int n, int c1, int c2, int c3, int c4) {
            long t = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                int s = head++ % MAX;
                type[s]=3; born[s]=t;
                px[s]=ox; py[s]=oy;
                double a=Math.random()*Math.PI*2;
                float sp=0.5f+(float)(Math.random()*3.5f);
                vx[s]=(float)(Math.cos(a)*sp); vy[s]=(float)(Math.sin(a)*sp);
                life[s]=500f+(float)(Math.random()*1200);
                sz[s]=1f+(float)(Math.random()*1.5f);
                double r=Math.random();
                rgb[s]=r<0.25?c1:r<0.5?c2:r<0.75?c3:c4;
            }
        }

        /**
         * Fast, short-lived (0.18..0.58 s), single-colored particles thrown in all directions from
         * the origin.
         */
        void spark(float ox, float oy, int n, int col) {
            long t = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                int s = head++ % MAX;
                type[s]=4; born[s]=t;
                px[s]=ox; py[s]=oy;
                double a=Math.random()*Math.PI*2;
                float sp=1f+(float)(Math.random()*4.5f);
                vx[s]=(float)(Math.cos(a)*sp); vy[s]=(float)(Math.sin(a)*sp);
                life[s]=180f+(float)(Math.random()*400);
                sz[s]=1f;
                rgb[s]=col;
            }
        }

        /**
         * Age is in ms. Position advances in steps of 42 ms, so an age of 420 ms moves a particle
         * by 10×velocity. The alpha envelope is min(1,4t)×(1-t): at t=0.25 that is 0.75, at t=0.1
         * it is 0.36. Sparks just fade linearly. Bursts get a -0.18×dt² term, which curves them
         * upward on screen, and sparks get +0.08×dt², which pulls them down. Souls sway sideways
         * and get a soft halo, and embers and sparks get a one-pixel trail under them.
         */
        void draw(GuiGraphics g) {
            long n = System.currentTimeMillis();
            for (int i = 0; i < MAX; i++) {
                if (born[i]==0) continue;
                float age = n - born[i];
                if (age > life[i]) continue;
                float t = age / life[i];

                float alpha;
                if (type[i]==4) alpha = 1f - t;
                else alpha = Math.min(1f, t*4f) * (1f - t);

                int ia = (int)(alpha * 235);
                if (ia <= 0) continue;

                float dt=age/42f;
                float cx, cy;
                if (type[i]==3||type[i]==4) {
                    cx=px[i]+vx[i]*dt;
                    cy=py[i]+vy[i]*dt+(type[i]==3?-0.18f*dt*dt:0.08f*dt*dt);
                } else if (type[i]==2) {
                    cx=px[i]+vx[i]*dt+(float)Math.sin(age/320f+i)*2f;
                    cy=py[i]+vy[i]*dt;
                } else {
                    cx=px[i]+vx[i]*dt; cy=py[i]+vy[i]*dt;
                }

                int rx=(int)cx, ry=(int)cy;
                int d=Math.max(1,(int)sz[i]);

                fill(g, rx, ry, rx+d, ry+d, rgba(rgb[i], ia));

                if (type[i]==2 && ia>40)
                    fill(g, rx-1, ry-1, rx+d+1, ry+d+1, rgba(rgb[i],ia/4));

                if ((type[i]==0||type[i]==4) && ia>30)
                    fill(g, rx, ry+d, rx+1, ry+d+1, rgba(rgb[i],ia/3));
            }
        }
    }
}
