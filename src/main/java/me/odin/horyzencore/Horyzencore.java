/*
 * Sets up the mod when it loads: the constructor hangs registries and the client config on the mod
 * event bus, puts a set of event handlers on the Forge bus, and registers network packets on one
 * shared channel. Packet ids come from a single static counter, so both sides must register in the
 * same order to agree on ids. The later common setup step loads the class config and then runs
 * common stats setup. A server-side call to openClassChoose sends the nested packet, which the
 * client hands to a consumer that client setup installs.
 */
package me.odin.horyzencore;

import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.odin.horyzencore.combat.BloodDamage;
import me.odin.horyzencore.combat.DamageNumberS2CPacket;
import me.odin.horyzencore.command.ModCommands;
import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.discovery.DiscoveryToastS2CPacket;
import me.odin.horyzencore.lootbox.HoryzenLootboxBossRecipeLocks;
import me.odin.horyzencore.lootbox.HoryzenLootboxShop;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes;
import me.odin.horyzencore.mage.EldrinMageNetwork;
import me.odin.horyzencore.moblevel.MobLevelSyncS2CPacket;
import me.odin.horyzencore.npc.KillTracker;
import me.odin.horyzencore.npc.ModNetwork;
import me.odin.horyzencore.npc.NpcManager;
import me.odin.horyzencore.npc.NpcRegistry;
import me.odin.horyzencore.npc.TeleportoHandler;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.progression.ProgressionItems;
import me.odin.horyzencore.progression.RespecSystem;
import me.odin.horyzencore.quest.QuestSystem;
import me.odin.horyzencore.reforge.HoryzenReforge;
import me.odin.horyzencore.reforge.SwitchAnvilTabC2SPacket;
import me.odin.horyzencore.skilltree.SkillTreeSystem;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.HoryzenLootModifiers;
import me.odin.horyzencore.util.LogFilter;
import me.odin.horyzencore.world.FirstJoinHandler;
import me.odin.horyzencore.world.HoryzenDamageCap;
import me.odin.horyzencore.world.KeyRewardHandler;
import me.odin.horyzencore.world.LobbyFishTeleportHandler;
import me.odin.horyzencore.world.LobbyStructurePlacer;
import me.odin.horyzencore.world.VoidDimensionProtectionHandler;
import me.odin.horyzencore.world.VoidStructurePlacer;
import me.odin.horyzencore.world.VoidWeatherHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@Mod("horyzencore")
public class Horyzencore {

    public static final String MODID    = "horyzencore";
    /**
     * Both the client and server checks compare the remote version string to this one with equals,
     * so the two sides connect on this channel only when the strings match exactly.
     */
    public static final String PROTOCOL = "1";
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(MODID, "main"), () -> PROTOCOL,
        PROTOCOL::equals, PROTOCOL::equals
    );

    /**
     * Post-increment hands out ids in call order: the first call returns 0, the second 1, and so
     * on. Each id must be used only once on the channel. It is public, so code outside this class
     * can draw ids from the same counter.
     */
    private static int packetId = 0;
    public static int nextPacketId() { return packetId++; }

    /**
     * Registration order here fixes the packet ids: the two class packets are registered first,
     * then the stats, quest, respec, skill tree, mob level, damage number, discovery toast and
     * anvil tab packets, then the mage and mod networks.
     */
    public Horyzencore() {
        // Installed before any of the registration below runs.
        LogFilter.install();
        // The deferred registers must be attached to this mod bus during construction, or their
        // entries are never registered.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        NpcRegistry.ENTITIES.register(modBus);
        HoryzenReforge.register(modBus);
        ProgressionItems.register(modBus);
        HoryzenLootModifiers.SERIALIZERS.register(modBus);
        // CLIENT type gives each client its own config file, which the server never syncs.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, HoryzenClientConfig.SPEC);
        // commonSetup does not run here. It runs later, when the mod bus fires the common setup
        // event.
        modBus.addListener(this::commonSetup);
        HoryzenWeaponLootboxes.init();
        HoryzenLootboxShop.init();
        BloodDamage.init();
        // Registering an instance subscribes its non-static @SubscribeEvent methods, such as
        // onServerStarting.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new ModCommands());
        MinecraftForge.EVENT_BUS.register(new LobbyStructurePlacer());
        MinecraftForge.EVENT_BUS.register(new VoidStructurePlacer());
        MinecraftForge.EVENT_BUS.register(new VoidWeatherHandler());
        MinecraftForge.EVENT_BUS.register(new FirstJoinHandler());
        MinecraftForge.EVENT_BUS.register(new VoidDimensionProtectionHandler());
        MinecraftForge.EVENT_BUS.register(new KeyRewardHandler());
        MinecraftForge.EVENT_BUS.register(new NpcManager());
        MinecraftForge.EVENT_BUS.register(new TeleportoHandler());
        MinecraftForge.EVENT_BUS.register(new LobbyFishTeleportHandler());
        MinecraftForge.EVENT_BUS.register(new KillTracker());
        // Passing a Class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        MinecraftForge.EVENT_BUS.register(HoryzenDamageCap.class);
        HoryzenLootboxBossRecipeLocks.init();
        // Packets registered here are numbered before anything registered by the calls after it.
        // Moving this call, or adding a packet inside it, shifts the ids that follow.
        registerPackets();
        HoryzenStatsSystem.initForge();
        EldrinMageNetwork.register();
        ModNetwork.register();
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The class config is loaded before common stats setup runs.
        OriginClassSystem.loadConfig();
        HoryzenStatsSystem.initCommon(event);
    }

    private void registerPackets() {
        // Gets id 0. No direction is given, so the channel accepts it in either direction.
        CHANNEL.registerMessage(nextPacketId(),
            OriginClassSystem.ChooseClassC2SPacket.class,
            OriginClassSystem.ChooseClassC2SPacket::encode,
            OriginClassSystem.ChooseClassC2SPacket::decode,
            OriginClassSystem.ChooseClassC2SPacket::handle);
        // Gets id 1. PLAY_TO_CLIENT means it is handled only when it arrives on the client.
        CHANNEL.registerMessage(nextPacketId(),
            OpenClassGuiS2CPacket.class,
            OpenClassGuiS2CPacket::encode,
            OpenClassGuiS2CPacket::decode,
            OpenClassGuiS2CPacket::handle,
            java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        HoryzenStatsSystem.registerPackets();
        QuestSystem.registerPackets();
        RespecSystem.registerPackets();
        SkillTreeSystem.registerPackets();
        CHANNEL.registerMessage(nextPacketId(), MobLevelSyncS2CPacket.class, MobLevelSyncS2CPacket::encode,
            MobLevelSyncS2CPacket::decode, MobLevelSyncS2CPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId(), DamageNumberS2CPacket.class, DamageNumberS2CPacket::encode,
            DamageNumberS2CPacket::decode, DamageNumberS2CPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId(), DiscoveryToastS2CPacket.class, DiscoveryToastS2CPacket::encode,
            DiscoveryToastS2CPacket::decode, DiscoveryToastS2CPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // PLAY_TO_SERVER means this packet is handled only when it arrives on the server.
        CHANNEL.registerMessage(nextPacketId(), SwitchAnvilTabC2SPacket.class, SwitchAnvilTabC2SPacket::encode,
            SwitchAnvilTabC2SPacket::decode, SwitchAnvilTabC2SPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Does nothing for a null player or one whose server-side stats already mark a class as
     * chosen. Otherwise it sends a non-reset packet to that one player. The client handler then
     * checks its own copy of the stats before opening the screen.
     */
    public static void openClassChoose(ServerPlayer player) {
        if (player == null) return;
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(player);
        if (stats.isClassChosen()) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenClassGuiS2CPacket());
    }

    /**
     * Subscribed through the instance registration in the constructor, but it currently does
     * nothing when the server starts.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    /**
     * Carries only the reset flag; its arrival is the signal to open the class screen.
     */
    public static class OpenClassGuiS2CPacket {
        // Set on the client during setup; runs when the packet arrives.
        @Nullable
        public static Consumer<OpenClassGuiS2CPacket> clientHandler = null;

        // Reset mode opens the class screen although a class is already chosen.
        public final boolean reset;

        /**
         * The no-argument form means a normal, non-reset request.
         */
        public OpenClassGuiS2CPacket() { this(false); }

        public OpenClassGuiS2CPacket(boolean reset) { this.reset = reset; }

        /**
         * The whole payload is one boolean. decode must read exactly what encode writes, in the
         * same order.
         */
        public static void encode(OpenClassGuiS2CPacket msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.reset); }

        public static OpenClassGuiS2CPacket decode(FriendlyByteBuf buf) {
            return new OpenClassGuiS2CPacket(buf.readBoolean());
        }

        /**
         * The work is queued onto the main thread, and clientHandler is read when that work runs.
         * While the field is still null, for example on a server or before client setup has run,
         * the packet is marked handled and ignored.
         */
        public static void handle(OpenClassGuiS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                if (clientHandler != null) clientHandler.accept(msg);
            });
            c.setPacketHandled(true);
        }
    }
}
