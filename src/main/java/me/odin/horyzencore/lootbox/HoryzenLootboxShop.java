/*
 * Runs a lootbox shop: it loads box prices from a JSON config, registers four packet types on the
 * shared lootbox channel, and handles shop requests and purchases on the server. A client request
 * returns the player's three box counts, coin balance and prices. A buy packet deducts coins, adds
 * one box and sends that state back again. Client-side reactions go through static hooks that stay
 * null until client code sets them. init must run after HoryzenWeaponLootboxes.CHANNEL exists and
 * before any of these packets are sent.
 */
package me.odin.horyzencore.lootbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Lootbox shop.
 *
 * Requires HoryzenWeaponLootboxes.CHANNEL to exist.
 *
 * Shop prices configured via horyzencore_lootbox_shop.json.
 * Coins read/deducted from HoryzenStatsSystem.
 */
public class HoryzenLootboxShop {

    // ── Config ────────────────────────────────────────────────────────────────

    private static final Gson   GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, inside the loader's config directory.
     */
    private static final Path   CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_lootbox_shop.json");
    /**
     * Shared by every handler and replaced as a whole on each load, so handlers always read
     * whichever config object was assigned last.
     */
    private static ShopConfig   CONFIG;

    /**
     * Gson maps these public field names straight to JSON keys, and the no-arg constructor keeps
     * the defaults for any key the file leaves out.
     */
    public static class ShopConfig {
        public int weapon_price = 5;
        public int armor_price  = 8;
        public int charm_price  = 3;

        public static ShopConfig createDefault() { return new ShopConfig(); }

        /**
         * The switch expression has no default branch, so it must list every LootboxType constant;
         * a new box type needs a price field and a case here.
         */
        public int priceFor(HoryzenWeaponLootboxes.LootboxType type) {
            return switch (type) {
                case WEAPON -> weapon_price;
                case ARMOR  -> armor_price;
                case CHARM  -> charm_price;
            };
        }
    }

    static {
        // Gives CONFIG a value before init runs, so a packet handled earlier still sees default
        // prices instead of null.
        CONFIG = ShopConfig.createDefault();
    }

    /**
     * A missing file gets the defaults written to it. An existing file is parsed, and an empty
     * file, which parses to null, falls back to defaults. A read or syntax error also falls back
     * to defaults and leaves the file untouched.
     */
    private static void loadOrCreateConfig() {
        try {
            if (Files.notExists(CONFIG_PATH)) {
                CONFIG = ShopConfig.createDefault();
                // Fails with an IOException if the config directory cannot be written, which the
                // catch below turns into defaults.
                try (var w = Files.newBufferedWriter(CONFIG_PATH)) {
                    GSON.toJson(CONFIG, w);
                }
            } else {
                try (var r = Files.newBufferedReader(CONFIG_PATH)) {
                    CONFIG = GSON.fromJson(r, ShopConfig.class);
                }
                if (CONFIG == null) CONFIG = ShopConfig.createDefault();
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            CONFIG = ShopConfig.createDefault();
        }
    }

    // ── Currency helpers ──────────────────────────────────────────────────────

    private static int getCoins(ServerPlayer sp) {
        return HoryzenStatsSystem.getStats(sp).getCoins();
    }

    /**
     * Checks before removing, so the balance never drops below zero here. With 5 coins and a price
     * of 8 it returns false and changes nothing; with 10 coins it leaves 2 and syncs that to the
     * client.
     */
    private static boolean deductCoins(ServerPlayer sp, int amount) {
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(sp);
        if (stats.getCoins() >= amount) {
            stats.removeCoins(amount);
            HoryzenStatsSystem.syncToClient(sp);
            return true;
        }
        return false;
    }

    private static void ensureInitialized(Player p) {
        // Only the lookup matters; the result is discarded
        HoryzenWeaponLootboxes.getBoxes(p, HoryzenWeaponLootboxes.LootboxType.WEAPON);
    }

    // ── Packet registration ───────────────────────────────────────────────────

    // Shop packet IDs start at 10
    private static int pktId = 10;

    /**
     * The config is loaded first so that prices are in place before any shop packet can be
     * handled.
     */
    public static void init() {
        loadOrCreateConfig();

        // Post-increment hands out IDs 10, 11, 12 and 13 in this order, so the client must
        // register the same four classes in the same order for the IDs to match.
        HoryzenWeaponLootboxes.CHANNEL.registerMessage(pktId++, S2COpenDennisMenu.class,
                S2COpenDennisMenu::encode, S2COpenDennisMenu::decode, S2COpenDennisMenu::handle);
        HoryzenWeaponLootboxes.CHANNEL.registerMessage(pktId++, C2SRequestShop.class,
                C2SRequestShop::encode,    C2SRequestShop::decode,    C2SRequestShop::handle);
        HoryzenWeaponLootboxes.CHANNEL.registerMessage(pktId++, S2COpenShop.class,
                S2COpenShop::encode,       S2COpenShop::decode,       S2COpenShop::handle);
        HoryzenWeaponLootboxes.CHANNEL.registerMessage(pktId++, C2SBuyLootbox.class,
                C2SBuyLootbox::encode,     C2SBuyLootbox::decode,     C2SBuyLootbox::handle);

    }

    /**
     * Opens the Dennis menu on the player by sending S2COpenDennisMenu.
     */
    public static void sendDennisMenu(ServerPlayer sp) {
        // Addresses only this player's connection, not every player.
        HoryzenWeaponLootboxes.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new S2COpenDennisMenu());
    }

    // ── Dennis NPC menu ───────────────────────────────────────────────────────

    public static class S2COpenDennisMenu {
        public static void encode(S2COpenDennisMenu m, FriendlyByteBuf b) {}
        public static S2COpenDennisMenu decode(FriendlyByteBuf b) { return new S2COpenDennisMenu(); }
        /**
         * enqueueWork runs the hook on the main thread. If no hook is set, nothing happens, but
         * the packet is still marked handled.
         */
        public static void handle(S2COpenDennisMenu m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (clientHandler != null) clientHandler.run();
            });
            ctx.get().setPacketHandled(true);
        }
        /**
         * Stays null unless client code assigns it, so on a server this packet has no effect.
         */
        public static Runnable clientHandler = null;
    }

    // ── Shop ──────────────────────────────────────────────────────────────────

    /** C2S: player requests the shop contents */
    public static class C2SRequestShop {
        public static void encode(C2SRequestShop m, FriendlyByteBuf b) {}
        public static C2SRequestShop decode(FriendlyByteBuf b) { return new C2SRequestShop(); }
        /**
         * The sender is null when the packet did not come from a player connection, and the
         * request is then dropped.
         */
        public static void handle(C2SRequestShop m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                ensureInitialized(sp.m_150109_().f_35978_);
                // Read after ensureInitialized, so the box counts sent below come from the
                // player's looked-up lootbox data.
                int coins = getCoins(sp);
                HoryzenWeaponLootboxes.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new S2COpenShop(
                                HoryzenWeaponLootboxes.getBoxes(sp, HoryzenWeaponLootboxes.LootboxType.WEAPON),
                                HoryzenWeaponLootboxes.getBoxes(sp, HoryzenWeaponLootboxes.LootboxType.ARMOR),
                                HoryzenWeaponLootboxes.getBoxes(sp, HoryzenWeaponLootboxes.LootboxType.CHARM),
                                coins,
                                CONFIG.weapon_price,
                                CONFIG.armor_price,
                                CONFIG.charm_price));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** S2C: player's lootbox inventory, current coin balance and shop prices */
    public static class S2COpenShop {
        /**
         * Short names for the counts (B) and prices (P) of weapon, armor and charm boxes.
         */
        public final int wB, aB, cB, currency;
        public final int wP, aP, cP;
        public S2COpenShop(int weaponBoxes, int armorBoxes, int charmBoxes, int currency,
                           int weaponPrice, int armorPrice, int charmPrice) {
            this.wB = weaponBoxes; this.aB = armorBoxes;
            this.cB = charmBoxes;  this.currency = currency;
            this.wP = weaponPrice; this.aP = armorPrice;
            this.cP = charmPrice;
        }
        /**
         * Writes the seven ints in constructor order; decode must read them in exactly this order
         * or the values land in the wrong fields.
         */
        public static void encode(S2COpenShop m, FriendlyByteBuf b) {
            b.writeInt(m.wB);       b.writeInt(m.aB); b.writeInt(m.cB);
            b.writeInt(m.currency); b.writeInt(m.wP); b.writeInt(m.aP);
            b.writeInt(m.cP);
        }
        public static S2COpenShop decode(FriendlyByteBuf b) {
            return new S2COpenShop(b.readInt(), b.readInt(), b.readInt(),
                    b.readInt(), b.readInt(), b.readInt(), b.readInt());
        }
        /**
         * Forwards all seven values to the client hook, which decides what the screen shows.
         */
        public static void handle(S2COpenShop m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (clientHandler != null) clientHandler.open(m.wB, m.aB,
                        m.cB, m.currency, m.wP, m.aP, m.cP);
            });
            ctx.get().setPacketHandled(true);
        }
        public interface ClientOpenShop {
            void open(int weaponBoxes, int armorBoxes, int charmBoxes,
                      int coins, int wp, int ap, int cp);
        }
        public static ClientOpenShop clientHandler = null;
    }

    /** C2S: player buys one lootbox of the given type */
    public static class C2SBuyLootbox {
        /**
         * The only payload; it also picks the price and the box kind to add.
         */
        final HoryzenWeaponLootboxes.LootboxType type;
        public C2SBuyLootbox(HoryzenWeaponLootboxes.LootboxType t) { this.type = t; }
        /**
         * Encode and decode must use the same LootboxType class so the value round-trips
         * unchanged.
         */
        public static void encode(C2SBuyLootbox m, FriendlyByteBuf b) { b.m_130068_(m.type); }
        public static C2SBuyLootbox decode(FriendlyByteBuf b) {
            return new C2SBuyLootbox(b.m_130066_(HoryzenWeaponLootboxes.LootboxType.class));
        }
        public static void handle(C2SBuyLootbox m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // With default prices, an ARMOR purchase costs 8 and a CHARM purchase costs 3.
                int price = CONFIG.priceFor(m.type);
                // On failure the player gets the red message, no box is added and no shop update
                // is sent.
                if (!deductCoins(sp, price)) {
                    sp.m_213846_(Component
                            .m_237113_("Not enough Coins!")
                            .m_130940_(ChatFormatting.RED));
                    return;
                }
                // Runs only after coins were deducted, so a box is never granted without payment.
                HoryzenWeaponLootboxes.addBoxes(sp, m.type, 1);
                sp.m_213846_(Component
                        .m_237113_("You've bought " + m.type.displayName + " Lootbox")
                        .m_130940_(ChatFormatting.YELLOW));
                // Re-sync shop with updated balance
                int coins = getCoins(sp);
                // Sends the new shop state back. Starting from 10 coins and buying ARMOR, the shop
                // shows 2 coins and one more armor box.
                HoryzenWeaponLootboxes.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new S2COpenShop(
                                HoryzenWeaponLootboxes.getBoxes(sp, HoryzenWeaponLootboxes.LootboxType.WEAPON),
                                HoryzenWeaponLootboxes.getBoxes(sp, HoryzenWeaponLootboxes.LootboxType.ARMOR),
                                HoryzenWeaponLootboxes.getBoxes(sp, HoryzenWeaponLootboxes.LootboxType.CHARM),
                                coins,
                                CONFIG.weapon_price, CONFIG.armor_price, CONFIG.charm_price));
            });
            // Marked handled right away, even though the purchase itself runs later on the queued
            // task.
            ctx.get().setPacketHandled(true);
        }
    }
}
