/*
 * Carries one boolean from the client asking the server to show either the reforge menu or the
 * vanilla anvil menu for the anvil the player is using. The server keeps, per player UUID, the
 * last anvil block that player right-clicked and drops it at logout. It uses that position when
 * the open menu is the vanilla one, since the reforge menu stores its own position. If the
 * position is unusable, a box search around the player picks the closest anvil. Handling runs on
 * the server thread and does nothing if any check fails.
 */
package me.odin.horyzencore.reforge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Client-to-server request to switch between the vanilla anvil and the reforge menu of the
 * same anvil.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwitchAnvilTabC2SPacket {

    /** The anvil block each player last right-clicked. */
    private static final Map<UUID, BlockPos> LAST_CLICKED_ANVIL = new ConcurrentHashMap<>();

    /**
     * True asks for the reforge menu, false for the vanilla anvil menu.
     */
    public final boolean reforge;

    public SwitchAnvilTabC2SPacket(boolean reforge) {
        this.reforge = reforge;
    }

    /**
     * The payload is a single boolean, and decode reads it back in the same order.
     */
    public static void encode(SwitchAnvilTabC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.reforge);
    }

    public static SwitchAnvilTabC2SPacket decode(FriendlyByteBuf buf) {
        return new SwitchAnvilTabC2SPacket(buf.readBoolean());
    }

    public static void handle(SwitchAnvilTabC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The checks and the menu opening run later on the main server thread, where world and
        // menu state may be touched.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Requests are ignored when the sender is missing, dead or spectating.
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            AbstractContainerMenu open = player.f_36096_;
            // The request is honoured only while an anvil or reforge menu is already open, so the
            // tab cannot open a menu from nothing.
            if (!(open instanceof AnvilMenu) && !(open instanceof ReforgeMenu)) {
                return;
            }
            // The open menu must still be valid for this player.
            if (!open.m_6875_(player)) {
                return;
            }

            // Where the open anvil actually is, in order of trust: the menu itself or the block
            // the player last clicked (while it is still an anvil in reach), then proximity.
            ServerLevel level = player.m_284548_();
            BlockPos anvilPos;
            if (open instanceof ReforgeMenu reforge) {
                anvilPos = reforge.getAnvilPos();
            } else {
                anvilPos = LAST_CLICKED_ANVIL.get(player.m_20148_());
            }
            // A known position is dropped if that block is no longer an anvil or its centre is
            // more than 8 blocks away (64 as a squared distance).
            if (anvilPos != null && !isUsableAnvil(level, player, anvilPos)) {
                anvilPos = null;
            }
            if (anvilPos == null) {
                anvilPos = findNearestAnvil(level, player);
            }
            if (anvilPos == null) {
                return;
            }
            // Copied into an effectively final local so the lambda below can capture it.
            BlockPos targetAnvil = anvilPos;

            if (msg.reforge) {
                // The reforge menu is bound to the anvil's position through ContainerLevelAccess,
                // and the position is also sent to the client as extra open-screen data.
                NetworkHooks.openScreen(player, new SimpleMenuProvider(
                    (windowId, inv, p) -> new ReforgeMenu(windowId, inv,
                        ContainerLevelAccess.m_39289_(level, targetAnvil)),
                    Component.m_237115_("container.horyzencore.reforge")), targetAnvil);
            } else {
                // The vanilla menu comes from the block state at that position; a null provider
                // leaves the current menu as it is.
                MenuProvider provider = level.m_8055_(targetAnvil).m_60750_(level, targetAnvil);
                if (provider != null) {
                    player.m_5893_(provider);
                }
            }
        });
        context.setPacketHandled(true);
    }

    /** Remember which anvil a player just right-clicked so the tab can reopen the right one. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side records clicks.
        if (event.getLevel().m_5776_()) {
            return;
        }
        BlockState state = event.getLevel().m_8055_(event.getPos());
        if (!state.m_204336_(BlockTags.f_13033_)) {
            return;
        }
        // Stores an immutable copy and replaces any earlier anvil for that player.
        LAST_CLICKED_ANVIL.put(event.getEntity().m_20148_(), event.getPos().m_7949_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry stops the map from keeping players who have left.
        LAST_CLICKED_ANVIL.remove(event.getEntity().m_20148_());
    }

    private static boolean isUsableAnvil(ServerLevel level, ServerPlayer player, BlockPos pos) {
        return level.m_8055_(pos).m_204336_(BlockTags.f_13033_)
            && pos.m_203193_(player.m_20182_()) <= 64.0;
    }

    private static BlockPos findNearestAnvil(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;
        // Scans an 11 by 9 by 11 box, 1089 positions, centred on the player's block position, and
        // keeps the anvil with the smallest squared distance; on a tie the first one found is
        // kept.
        for (BlockPos pos : BlockPos.m_121940_(
            center.m_7918_(-5, -4, -5), center.m_7918_(5, 4, 5))) {
            if (level.m_8055_(pos).m_204336_(BlockTags.f_13033_)) {
                double dist = pos.m_203193_(player.m_20182_());
                if (dist < nearestDist) {
                    nearestDist = dist;
                    // Copied because the box iteration reuses one mutable position.
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

}
