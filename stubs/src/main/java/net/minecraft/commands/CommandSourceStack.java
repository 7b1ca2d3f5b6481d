// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, level, position, permission) and where its output goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    /**
     * Rotation, text name and display name are dropped in this stub, unlike Minecraft, which keeps
     * them for its getters.
     */
    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, level, permission, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permission, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source; this.position = position; this.level = level; this.permission = permission;
        this.server = server; this.entity = entity; this.silent = silent;
    }

    public CommandSourceStack m_81324_() { // withSuppressedOutput
        return silent ? this : new CommandSourceStack(source, position, level, permission, server, entity, true);
    }

    public CommandSourceStack m_81325_(int level) { // withPermission
        return level == permission ? this : new CommandSourceStack(source, position, this.level, level, server, entity, silent);
    }

    public boolean m_6761_(int level) { return permission >= level; } // hasPermission
    public Entity m_81373_() { return entity; } // getEntity
    public MinecraftServer m_81377_() { return server; } // getServer
    public ServerLevel m_81372_() { return level; } // getLevel
    public Vec3 m_81371_() { return position; } // getPosition

    public ServerPlayer m_81375_() throws CommandSyntaxException { // getPlayerOrException
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /**
     * broadcastToAdmins is ignored in this stub; in Minecraft, when it is true, the message also
     * goes to other operators and the server log, subject to game rules.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { // sendSuccess
        if (!silent && source.m_6999_()) source.m_213846_(message.get());
    }

    public void m_81352_(Component message) { // sendFailure
        if (!silent && source.m_7028_()) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
