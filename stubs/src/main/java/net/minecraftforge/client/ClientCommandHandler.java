// Stand-in for Forge's ClientCommandHandler: the client command dispatcher; a chat command runs here first and goes to the server when unknown.
package net.minecraftforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

public class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> commands;

    /** Builds the dispatcher and fires RegisterClientCommandsEvent (Forge does this when the server's command tree arrives at login). */
    public static void init() {
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** Runs a command (without the slash) on the client; false when no client command knows it, so it goes to the server. */
    public static boolean runCommand(String command) {
        Minecraft mc = Minecraft.m_91087_();
        if (commands == null || mc.f_91074_ == null) return false;
        LocalPlayer p = mc.f_91074_;
        CommandSourceStack source = new CommandSourceStack(msg -> mc.hostOutput("chat", msg.getString()), p.m_20182_(),
                new Vec2(p.m_146909_(), p.m_146908_()), null, 0, p.m_7755_().getString(), p.m_5446_(), null, p);
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            if (e.getType() == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    || e.getType() == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()) return false;
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
        return true;
    }
}
