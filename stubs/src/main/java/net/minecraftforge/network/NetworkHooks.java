// Stand-in for Forge's NetworkHooks: openScreen builds the server menu, makes it the player's open menu, and opens the matching client menu and screen in-process.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider provider) { openScreen(player, provider, buf -> {}); }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> {
            buf.writeInt(pos.m_123341_());
            buf.writeInt(pos.m_123342_());
            buf.writeInt(pos.m_123343_());
        });
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        player.m_6915_(); // closeContainer
        // One counter is shared by all players here, unlike vanilla, where each player keeps its
        // own window-id counter with this same wrap from 100 back to 1.
        containerCounter = containerCounter % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, player.m_150109_(), player);
        if (menu == null) return;
        // the "open container" message, as bytes: window id, title, extra data
        FriendlyByteBuf message = new FriendlyByteBuf(Unpooled.buffer());
        message.m_130130_(containerCounter);
        message.writeComponent(provider.m_5446_());
        message.m_130130_(extraData.readableBytes());
        message.writeBytes(extraData);
        // Only the open menu is set here; Forge also calls the player's initMenu and posts
        // PlayerContainerEvent.Open at this point, which this stub does not.
        player.f_36096_ = menu;
        openOnClient(player, menu.getType(), menu, message);
    }

    private static <T extends AbstractContainerMenu> void openOnClient(ServerPlayer player, MenuType<T> type, AbstractContainerMenu serverMenu, FriendlyByteBuf message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_())) return;
        int windowId = message.m_130242_();
        Component title = message.readComponent();
        FriendlyByteBuf extraData = new FriendlyByteBuf(message.readBytes(message.m_130242_()));
        T clientMenu = type.create(windowId, mc.f_91074_.m_150109_(), extraData);
        serverMenu.mirrorTo(clientMenu);
        MenuScreens.openScreenFor(type, clientMenu, title);
    }
}
