/*
 * Keeps the player from getting lootbox-pool items from crafting, smelting, smithing and
 * stonecutting result slots until they have killed the boss the config ties to each item, either
 * through a per-item override or through the chain of rarities up to the item's pool rarity. The
 * config is loaded from JSON in init, and all handlers read it from the static CONFIG. Kills are
 * stored as flags in the player's persistent data on the server and sent to the client as a full
 * list, which replaces the client-side set consulted by hasKilledBoss. Damage events record which
 * players hit a tracked boss, and its death credits every one of them. Results are blocked in
 * three places: a result-slot click check, a tick that zeros a locked result, and crafted or
 * smelted events that notify the player and, for smelting, take the output back.
 */
package me.odin.horyzencore.lootbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import me.odin.horyzencore.npc.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class HoryzenLootboxBossRecipeLocks {
    public static final String MODID = "horyzencore";

    /**
     * Pretty printing makes the default config written by loadConfig indented and multi-line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file sits in the Forge config directory and is created with the defaults on the first
     * load that finds it missing.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_lootbox_boss_locks.json");

    /**
     * Parent compound under the player's persistent data; onClone copies the TAG_ROOT compound
     * below it to the new player entity.
     */
    private static final String PERSISTED_PARENT = "PlayerPersisted";
    private static final String TAG_ROOT = "HoryzenBossLocks";
    private static final String TAG_KILLED = "KilledBosses";
    /**
     * Per-key game times of the last blocked message, read and written by sendBlockedMessageOnce.
     */
    private static final String TAG_MSG_CACHE = "MsgCache";

    /**
     * getProgressionLock walks this list from the start up to the item's rarity. With the
     * defaults, an epic item needs the uncommon, rare and epic bosses, and common is skipped
     * because it has no boss.
     */
    private static final List<String> RARITY_ORDER = List.of(
            "common", "uncommon", "rare", "epic", "legendary", "mythic", "godly"
    );

    /**
     * Boss entity UUID to the UUIDs of players who damaged it, filled by onBossDamaged and removed
     * by onBossKilled when that boss dies.
     */
    private static final Map<UUID, Set<UUID>> BOSS_DAMAGE_TRACKER = new HashMap<>();
    /**
     * Client copy of the killed boss ids, replaced as a whole by each sync packet; hasKilledBoss
     * returns from it when the level flag it tests is set.
     */
    private static final Set<String> CLIENT_UNLOCKED_BOSSES = new HashSet<>();

    /**
     * Null until loadConfig runs; the handlers, the tooltip helper and shouldBlockClick return
     * early while it is null.
     */
    private static Config CONFIG;

    public static void init() {
        loadConfig();
        // The class itself is registered, so the bus delivers events to the static @SubscribeEvent
        // methods. The config is loaded first so they see it from the first event.
        MinecraftForge.EVENT_BUS.register(HoryzenLootboxBossRecipeLocks.class);
    }

    /**
     * Gson maps JSON keys to these field names: rarity to boss entity id, item id to boss entity
     * id, and boss id to chat display name.
     */
    public static class Config {
        public boolean enabled = true;
        public Map<String, String> rarity_requirements = new LinkedHashMap<>();
        public Map<String, String> item_requirements = new LinkedHashMap<>();
        public Map<String, String> boss_display_names = new LinkedHashMap<>();

        /**
         * Guards against a map left null by the parsed JSON, so later get, containsValue and
         * getOrDefault calls never meet a null map.
         */
        public void fixup() {
            if (rarity_requirements == null) rarity_requirements = new LinkedHashMap<>();
            if (item_requirements == null) item_requirements = new LinkedHashMap<>();
            if (boss_display_names == null) boss_display_names = new LinkedHashMap<>();
        }
    }

    /**
     * A missing file gets the defaults written out, and an existing file is parsed. On an IO or
     * syntax error the defaults are used in memory only, and the file on disk is left untouched.
     */
    private static void loadConfig() {
        try {
            if (Files.notExists(CONFIG_PATH)) {
                CONFIG = createDefaultConfig();
                // If this write fails, the catch below still assigns fresh defaults, so CONFIG is
                // never left null.
                try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                    GSON.toJson(CONFIG, writer);
                }
                return;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                CONFIG = GSON.fromJson(reader, Config.class);
                // Gson returns null for an empty file, which falls back to the defaults.
                if (CONFIG == null) CONFIG = createDefaultConfig();
                CONFIG.fixup();
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            CONFIG = createDefaultConfig();
        }
    }

    /**
     * The defaults give common no boss, so common items are never locked by rarity. Two items also
     * get their own boss requirement.
     */
    private static Config createDefaultConfig() {
        Config cfg = new Config();

        cfg.rarity_requirements.put("uncommon", "legendary_monsters:overgrown_colossus");
        cfg.rarity_requirements.put("rare", "legendary_monsters:ancient_guardian");
        cfg.rarity_requirements.put("epic", "legendary_monsters:cloud_golem");
        cfg.rarity_requirements.put("legendary", "fdbosses:malkuth");
        cfg.rarity_requirements.put("mythic", "nightfall_invade:arterius");
        cfg.rarity_requirements.put("godly", "epicfight_leonidas:leonidas");

        // getLockInfo checks these overrides before the rarity chain. Once the override boss is
        // killed, the item still needs its rarity chain if it sits in a pool.
        cfg.item_requirements.put("wom:herrscher", "nightfall_invade:arterius");
        cfg.item_requirements.put("wom:antitheus", "epicfight_leonidas:leonidas");

        cfg.boss_display_names.put("legendary_monsters:overgrown_colossus", "Overgrown Colossus");
        cfg.boss_display_names.put("legendary_monsters:ancient_guardian", "Ancient Guardian");
        cfg.boss_display_names.put("legendary_monsters:cloud_golem", "Cumulonimbus");
        cfg.boss_display_names.put("fdbosses:malkuth", "Malkuth");
        cfg.boss_display_names.put("nightfall_invade:arterius", "Arterius");
        cfg.boss_display_names.put("epicfight_leonidas:leonidas", "Leonidas");

        return cfg;
    }

    /**
     * The set is cleared first, so a boss missing from the latest packet counts as not killed on
     * the client. Null or blank ids are dropped.
     */
    public static void clientSetUnlockedBosses(Collection<String> bossIds) {
        CLIENT_UNLOCKED_BOSSES.clear();
        for (String bossId : bossIds) {
            if (bossId == null || bossId.isBlank()) continue;
            CLIENT_UNLOCKED_BOSSES.add(bossId);
        }
    }

    /**
     * Sends the full list each time. It is called on login and after each new kill.
     */
    private static void syncBossUnlocksTo(ServerPlayer player) {
        List<String> unlocked = getUnlockedBossIds(player);

        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncBossUnlocks(unlocked)
        );
    }

    /**
     * Keeps the keys of the killed tag whose flag reads true, the same test hasKilledBoss uses on
     * the server. For a fresh player, getKilledBossesTag first creates the empty tags.
     */
    private static List<String> getUnlockedBossIds(Player player) {
        CompoundTag killed = getKilledBossesTag(player);
        List<String> out = new ArrayList<>();

        for (String key : killed.m_128431_()) {
            if (killed.m_128471_(key)) {
                out.add(key);
            }
        }
        return out;
    }

    /**
     * Tooltip helper.
     * Returns:
     * - null: don't append tooltip text
     * - otherwise: display name of the boss getLockInfo blocks crafting on
     */
    public static String getTooltipBossText(Player player, ItemStack stack) {
        // Returns null when the config is missing or disabled or the stack is empty, so no tooltip
        // line is added.
        if (CONFIG == null || !CONFIG.enabled || stack.m_41619_()) return null;

        // Hide entirely if player has unlocked recipe by possession
        if (player != null && hasUnlockedByPossession(player, stack)) return null;

        // The same lock crafting checks: the item's override, else the first unkilled boss of the
        // rarity chain.
        LockInfo lock = getLockInfo(player, stack);
        return lock == null ? null : lock.requiredBossName;
    }

    /**
     * Scans every inventory slot and returns true on the first non-empty stack that
     * ItemStack.m_150942_ matches with the given stack.
     */
    private static boolean hasUnlockedByPossession(Player player, ItemStack stack) {
        if (player == null || stack.m_41619_()) return false;

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inv = player.m_150109_().m_8020_(i);
            if (inv.m_41619_()) continue;

            if (ItemStack.m_150942_(inv, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carries the killed boss ids from server to client. The wire format is an int count followed
     * by one string per id, and decode must read them in that order.
     */
    public static class S2CSyncBossUnlocks {
        private final List<String> bossIds;

        public S2CSyncBossUnlocks(List<String> bossIds) {
            this.bossIds = bossIds;
        }

        public static void encode(S2CSyncBossUnlocks msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.bossIds.size());
            for (String bossId : msg.bossIds) {
                buf.m_130070_(bossId);
            }
        }

        /**
         * Reads the count, then exactly that many strings, mirroring encode.
         */
        public static S2CSyncBossUnlocks decode(FriendlyByteBuf buf) {
            int size = buf.readInt();
            List<String> bossIds = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                bossIds.add(buf.m_130277_());
            }
            return new S2CSyncBossUnlocks(bossIds);
        }

        /**
         * enqueueWork moves the set update onto the main thread rather than the network thread,
         * and setPacketHandled marks the packet as consumed.
         */
        public static void handle(S2CSyncBossUnlocks msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> HoryzenLootboxBossRecipeLocks.clientSetUnlockedBosses(msg.bossIds));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Creates the PlayerPersisted parent and the TAG_ROOT compound when they are missing, then
     * returns the stored root.
     */
    private static CompoundTag getRoot(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(PERSISTED_PARENT);
        // When the parent key is absent, the compound just obtained is put under it, so changes
        // made through it are stored with the player.
        if (!player.getPersistentData().m_128441_(PERSISTED_PARENT)) {
            player.getPersistentData().m_128365_(PERSISTED_PARENT, persisted);
        }

        if (!persisted.m_128441_(TAG_ROOT)) {
            persisted.m_128365_(TAG_ROOT, new CompoundTag());
        }
        // Fetched again after the insert so the caller gets the compound that is actually stored.
        return persisted.m_128469_(TAG_ROOT);
    }

    /**
     * Same create-then-fetch pattern as getRoot. Writes through the returned tag persist with the
     * player.
     */
    private static CompoundTag getKilledBossesTag(Player player) {
        CompoundTag root = getRoot(player);
        if (!root.m_128441_(TAG_KILLED)) {
            root.m_128365_(TAG_KILLED, new CompoundTag());
        }
        return root.m_128469_(TAG_KILLED);
    }

    /**
     * Same pattern as getKilledBossesTag, for the message throttle times.
     */
    private static CompoundTag getMsgCacheTag(Player player) {
        CompoundTag root = getRoot(player);
        if (!root.m_128441_(TAG_MSG_CACHE)) {
            root.m_128365_(TAG_MSG_CACHE, new CompoundTag());
        }
        return root.m_128469_(TAG_MSG_CACHE);
    }

    /**
     * A null or blank boss id counts as killed, so an empty requirement never locks anything.
     */
    private static boolean hasKilledBoss(Player player, String bossId) {
        if (bossId == null || bossId.isBlank()) return true;

        if (player.m_9236_().f_46443_) {
            return CLIENT_UNLOCKED_BOSSES.contains(bossId);
        }

        // The server reads the flag written by markBossKilled; an id never written fails the
        // check.
        return getKilledBossesTag(player).m_128471_(bossId);
    }

    private static void markBossKilled(Player player, String bossId) {
        // Blank ids are ignored, matching hasKilledBoss, which treats them as already killed.
        if (bossId == null || bossId.isBlank()) return;
        getKilledBossesTag(player).m_128379_(bossId, true);
    }

    /**
     * Copies the root compound from the old entity to the new one, so kills and message times
     * carry over when Forge clones the player on respawn. m_6426_ is applied before storing, so
     * the two entities do not share one compound.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag oldPersisted = event.getOriginal().getPersistentData().m_128469_(PERSISTED_PARENT);
        if (oldPersisted.m_128441_(TAG_ROOT)) {
            event.getEntity().getPersistentData().m_128469_(PERSISTED_PARENT)
                    .m_128365_(TAG_ROOT, oldPersisted.m_128469_(TAG_ROOT).m_6426_());
        }
    }

    /**
     * Sends the saved kills on login so the client set starts out matching the server.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncBossUnlocksTo(player);
        }
    }

    /**
     * Records players who damage a tracked boss. The attacker counts when it is a ServerPlayer, or
     * a projectile owned by one; any other source is ignored.
     */
    @SubscribeEvent
    public static void onBossDamaged(LivingDamageEvent event) {
        if (CONFIG == null || !CONFIG.enabled) return;

        LivingEntity target = event.getEntity();
        String targetId = getEntityId(target);
        if (targetId == null) return;
        if (!isRelevantBoss(targetId)) return;

        ServerPlayer player = getResponsibleServerPlayer(event.getSource().m_7639_());
        if (player == null) return;

        // A set per boss, so repeated hits from one player are stored once.
        BOSS_DAMAGE_TRACKER.computeIfAbsent(target.m_20148_(), k -> new HashSet<>()).add(player.m_20148_());
    }

    /**
     * Credits every recorded damager who is online, not only the one who landed the killing blow.
     */
    @SubscribeEvent
    public static void onBossKilled(LivingDeathEvent event) {
        if (CONFIG == null || !CONFIG.enabled) return;

        LivingEntity dead = event.getEntity();
        String deadId = getEntityId(dead);
        if (deadId == null) return;
        if (!isRelevantBoss(deadId)) return;

        // Removed rather than read, so the tracker drops the entry as soon as the boss dies.
        Set<UUID> damagers = BOSS_DAMAGE_TRACKER.remove(dead.m_20148_());

        // With no recorded damage, for example a one-hit kill, the player behind the killing blow
        // is credited instead.
        if ((damagers == null || damagers.isEmpty())) {
            ServerPlayer direct = getResponsibleServerPlayer(event.getSource().m_7639_());
            if (direct != null) {
                damagers = Set.of(direct.m_20148_());
            }
        }

        if (damagers == null || damagers.isEmpty()) return;
        // The server is needed to look up players by UUID; without it no one is credited.
        if (dead.m_9236_().m_7654_() == null) return;

        for (UUID uuid : damagers) {
            ServerPlayer player = dead.m_9236_().m_7654_().m_6846_().m_11259_(uuid);
            // Damagers who are not found by UUID at death get no credit.
            if (player == null) continue;
            // Already-killed bosses are skipped, so each player gets the sync and the chat message
            // only once per boss.
            if (hasKilledBoss(player, deadId)) continue;

            markBossKilled(player, deadId);
            syncBossUnlocksTo(player);

            player.m_213846_(
                    Component.m_237113_("Unlocked: ").m_130940_(ChatFormatting.GOLD)
                            .m_7220_(Component.m_237113_(getBossDisplay(deadId)).m_130940_(ChatFormatting.YELLOW))
            );
        }
    }

    /**
     * Called by ResultSlotLockMixin on every click of every menu, on both sides. True only for a
     * click on a locked result slot; -999 and every other slot id return false.
     */
    public static boolean shouldBlockClick(AbstractContainerMenu menu, int slotId, Player player) {
        if (CONFIG == null || !CONFIG.enabled || player == null) return false;

        ResultSlotInfo result = getResultSlot(menu);
        // Bounds check before get, so negative or too-large ids return false instead of throwing.
        if (result == null || slotId < 0 || slotId >= menu.f_38839_.size()) return false;
        // Identity comparison against the slot chosen by getResultSlot; any other slot in the menu
        // is never blocked.
        if (menu.f_38839_.get(slotId) != result.slot) return false;

        ItemStack resultStack = result.slot.m_7993_();
        if (resultStack.m_41619_()) return false;

        LockInfo lock = getLockInfo(player, resultStack);
        if (lock == null) return false;

        // Only the server sends the message, but both sides return true.
        if (player instanceof ServerPlayer sp) {
            sendBlockedMessageOnce(sp, resultStack, lock, result.menuName);
        }
        return true;
    }

    /**
     * At the end of each server player tick, a locked result in the open menu has its count set to
     * 0.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (CONFIG == null || !CONFIG.enabled) return;
        if (event.phase != TickEvent.Phase.END) return;

        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;

        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null) return;

        ResultSlotInfo result = getResultSlot(menu);
        if (result == null) return;

        Slot slot = result.slot;
        // Slots failing their m_6657_ check are left alone.
        if (slot == null || !slot.m_6657_()) return;

        ItemStack resultStack = slot.m_7993_();
        if (resultStack.m_41619_()) return;

        LockInfo lock = getLockInfo(player, resultStack);
        if (lock == null) return;

        // Changes the stack in place; this path sends no message, and chat comes from the click
        // and crafted handlers.
        resultStack.m_41764_(0);
    }

    /**
     * Runs after an item is crafted. When it is locked, it calls m_38946_ on the player's current
     * menu and sends an unthrottled message.
     */
    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (CONFIG == null || !CONFIG.enabled) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack crafted = event.getCrafting();
        if (crafted.m_41619_()) return;

        LockInfo lock = getLockInfo(player, crafted);
        if (lock == null) return;

        player.f_36096_.m_38946_();
        sendBlockedMessage(player, crafted, lock, "Crafting");
    }

    @SubscribeEvent
    public static void onSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (CONFIG == null || !CONFIG.enabled) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack smelted = event.getSmelting();
        if (smelted.m_41619_()) return;

        LockInfo lock = getLockInfo(player, smelted);
        if (lock == null) return;

        // The smelted item has already reached the player here. The event stack is emptied, and
        // the same count is taken back out of the inventory using the copy made before zeroing.
        // The copy must be taken before the count is set to 0, because removing with an empty
        // stack would take nothing.
        ItemStack taken = smelted.m_41777_();
        // Zeroes the event's stack in place through getSmelting, leaving only the copy with the
        // original count.
        event.getSmelting().m_41764_(0);
        removeFromInventory(player, taken);
        player.f_36096_.m_38946_();
        sendBlockedMessage(player, taken, lock, "Smelting");
    }

    /**
     * Result of a lock check: the boss id for the throttle key, the display name for chat, and the
     * rarity, which is null for item overrides.
     */
    private static class LockInfo {
        final String requiredBossId;
        final String requiredBossName;
        final String rarityName;

        LockInfo(String requiredBossId, String requiredBossName, String rarityName) {
            this.requiredBossId = requiredBossId;
            this.requiredBossName = requiredBossName;
            this.rarityName = rarityName;
        }
    }

    /**
     * Returns null when the item is not locked, with the item override checked before the rarity
     * chain. It does not check CONFIG for null, so callers must. Example: an item with an override
     * whose boss is unkilled is locked on that boss; once it is killed, an item in a rare pool
     * still needs the uncommon and rare bosses.
     */
    private static LockInfo getLockInfo(Player player, ItemStack stack) {
        if (stack.m_41619_()) return null;

        String itemId = getItemId(stack);
        if (itemId == null) return null;

        String itemBoss = CONFIG.item_requirements.get(itemId);
        if (itemBoss != null && !itemBoss.isBlank() && !hasKilledBoss(player, itemBoss)) {
            return new LockInfo(itemBoss, getBossDisplay(itemBoss), null);
        }

        String rarity = findLootboxRarityForItem(itemId);
        if (rarity == null) return null;

        return getProgressionLock(player, rarity);
    }

    /**
     * Rarity is matched case-insensitively, and an unknown rarity means no lock. Example: "epic"
     * gives idx 3, so the loop checks common (skipped, no boss), uncommon, rare and epic, and
     * returns the first boss not yet killed.
     */
    private static LockInfo getProgressionLock(Player player, String rarity) {
        int idx = RARITY_ORDER.indexOf(rarity.toLowerCase(Locale.ROOT));
        if (idx < 0) return null;

        // Every rarity up to and including this one must have its boss killed
        for (int i = 0; i <= idx; i++) {
            String stepRarity = RARITY_ORDER.get(i);
            String bossId = CONFIG.rarity_requirements.get(stepRarity);
            if (bossId == null || bossId.isBlank()) continue;

            if (!hasKilledBoss(player, bossId)) {
                return new LockInfo(bossId, getBossDisplay(bossId), rarity);
            }
        }

        return null;
    }

    /**
     * Walks the lootbox types and rarities in enum order, and the first match wins, so an item in
     * several pools gets the rarity visited first. A "set:" entry is expanded through armor_sets:
     * "set:foo" checks the items listed under "foo". The lowercase name is returned so it matches
     * RARITY_ORDER.
     */
    private static String findLootboxRarityForItem(String itemId) {
        for (HoryzenWeaponLootboxes.LootboxType type : HoryzenWeaponLootboxes.LootboxType.values()) {
            HoryzenWeaponLootboxes.PoolConfig cfg = HoryzenWeaponLootboxes.getPoolConfig(type);
            if (cfg == null) continue;

            for (HoryzenWeaponLootboxes.Rarity rarity : HoryzenWeaponLootboxes.Rarity.values()) {
                // Pool keys are looked up by lowercase rarity name; a missing key is treated as an
                // empty pool.
                List<String> ids = cfg.pools.getOrDefault(rarity.name().toLowerCase(Locale.ROOT), Collections.emptyList());
                for (String id : ids) {
                    if (itemId.equals(id)) return rarity.name().toLowerCase(Locale.ROOT);

                    if (id.startsWith("set:")) {
                        String setKey = id.substring(4);
                        List<String> setItems = cfg.armor_sets.getOrDefault(setKey, Collections.emptyList());
                        for (String setItem : setItems) {
                            if (itemId.equals(setItem)) {
                                return rarity.name().toLowerCase(Locale.ROOT);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Pairs the result slot with the menu label used in chat and in the throttle key.
     */
    private static class ResultSlotInfo {
        final Slot slot;
        final String menuName;
        ResultSlotInfo(Slot slot, String menuName) { this.slot = slot; this.menuName = menuName; }
    }

    /**
     * Chooses the result slot by menu type and a fixed index, falling back to the last slot when
     * the menu has fewer slots. AbstractFurnaceMenu covers every furnace subclass, all labelled
     * "Furnace". Any other menu returns null and is never locked.
     */
    private static ResultSlotInfo getResultSlot(AbstractContainerMenu menu) {
        if (menu instanceof InventoryMenu && !menu.f_38839_.isEmpty())
            return new ResultSlotInfo(menu.f_38839_.get(0), "Inventory Crafting");

        if (menu instanceof CraftingMenu && !menu.f_38839_.isEmpty())
            return new ResultSlotInfo(menu.f_38839_.get(0), "Crafting Table");

        if (menu instanceof SmithingMenu) {
            if (menu.f_38839_.size() > 3) return new ResultSlotInfo(menu.f_38839_.get(3), "Smithing Table");
            if (!menu.f_38839_.isEmpty()) return new ResultSlotInfo(menu.f_38839_.get(menu.f_38839_.size() - 1), "Smithing Table");
        }

        if (menu instanceof StonecutterMenu) {
            if (menu.f_38839_.size() > 1) return new ResultSlotInfo(menu.f_38839_.get(1), "Stonecutter");
            if (!menu.f_38839_.isEmpty()) return new ResultSlotInfo(menu.f_38839_.get(menu.f_38839_.size() - 1), "Stonecutter");
        }

        if (menu instanceof AbstractFurnaceMenu) {
            if (menu.f_38839_.size() > 2) return new ResultSlotInfo(menu.f_38839_.get(2), "Furnace");
            if (!menu.f_38839_.isEmpty()) return new ResultSlotInfo(menu.f_38839_.get(menu.f_38839_.size() - 1), "Furnace");
        }

        return null;
    }

    /**
     * A boss is tracked only if a rarity or item rule names it; a display name alone does not
     * count.
     */
    private static boolean isRelevantBoss(String bossId) {
        return CONFIG.rarity_requirements.containsValue(bossId)
                || CONFIG.item_requirements.containsValue(bossId);
    }

    /**
     * Returns the player directly, or the owner of a player's projectile. Any other source gives
     * null.
     */
    private static ServerPlayer getResponsibleServerPlayer(Entity source) {
        if (source instanceof ServerPlayer sp) return sp;
        if (source instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            if (owner instanceof ServerPlayer sp) return sp;
        }
        return null;
    }

    /**
     * Registry key as "namespace:path", the same form as the config keys.
     */
    private static String getItemId(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? null : key.toString();
    }

    private static String getEntityId(Entity entity) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key == null ? null : key.toString();
    }

    /**
     * Falls back to the raw id when the boss has no display name.
     */
    private static String getBossDisplay(String bossId) {
        return CONFIG.boss_display_names.getOrDefault(bossId, bossId);
    }

    /**
     * Takes up to the copy's count from matching slots, in slot order. Example: a count of 5 with
     * matching stacks of 3 and 4 takes 3, then 2. If fewer are found, the loop ends with the rest
     * not taken.
     */
    private static void removeFromInventory(ServerPlayer player, ItemStack stackToRemove) {
        int remaining = stackToRemove.m_41613_();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inv = player.m_150109_().m_8020_(i);
            if (inv.m_41619_()) continue;
            if (ItemStack.m_150942_(inv, stackToRemove)) {
                int remove = Math.min(remaining, inv.m_41613_());
                inv.m_41774_(remove);
                remaining -= remove;
                if (remaining <= 0) break;
            }
        }
    }

    /**
     * Builds "<source> blocked: <item name> requires <boss name>", with the item name taken from
     * m_41786_ and copied before it is styled.
     */
    private static void sendBlockedMessage(ServerPlayer player, ItemStack result, LockInfo lock, String source) {
        player.m_213846_(
                Component.m_237113_(source + " blocked: ").m_130940_(ChatFormatting.RED)
                        .m_7220_(result.m_41786_().m_6881_().m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(" requires ").m_130940_(ChatFormatting.DARK_RED))
                        .m_7220_(Component.m_237113_(lock.requiredBossName).m_130940_(ChatFormatting.GOLD))
        );
    }

    /**
     * Throttles the message per source, item and boss using level time stored in the player's
     * persistent data, so the limit carries over through onClone.
     */
    private static void sendBlockedMessageOnce(ServerPlayer player, ItemStack result, LockInfo lock, String source) {
        String itemId = getItemId(result);
        // Without an item id there is no cache key, so the message goes out unthrottled.
        if (itemId == null) {
            sendBlockedMessage(player, result, lock, source);
            return;
        }

        CompoundTag cache = getMsgCacheTag(player);
        String key = source + "|" + itemId + "|" + lock.requiredBossId;

        long now = player.m_9236_().m_46467_();
        long last = cache.m_128454_(key);

        // At most one message per key every 20 ticks
        if (now - last >= 20L) {
            cache.m_128356_(key, now);
            sendBlockedMessage(player, result, lock, source);
        }
    }
}
