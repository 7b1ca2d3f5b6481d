// Stand-in for Minecraft's EntityArgument: parses a selector or name; resolves it to entities or players with vanilla errors.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static SimpleCommandExceptionType error(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = error("Only one entity is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = error("Only one player is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = error("Only players may be affected by this command, but the provided selector includes entities");
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = error("No entity was found");
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = error("No player was found");
    private static final SimpleCommandExceptionType ERROR_INVALID = error("Invalid entity selector");

    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); } // player
    public static EntityArgument players() { return new EntityArgument(false, true); }

    /**
     * Only a bare @ kind or an unquoted name is read here; Minecraft also parses bracketed
     * selector options and UUIDs.
     */
    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Minecraft reports an unknown @ kind as an unknown selector type, not as an invalid
            // selector.
            if ("spare".indexOf(kind) < 0) { reader.setCursor(start); throw ERROR_INVALID.createWithContext(reader); }
            selector = new EntitySelector(kind, null);
        } else {
            String name = reader.readUnquotedString();
            // Minecraft reports an unreadable name as an invalid name or UUID.
            if (name.isEmpty()) throw ERROR_INVALID.createWithContext(reader);
            selector = new EntitySelector((char) 0, name);
        }
        if (selector.allowsMany() && single) {
            reader.setCursor(start);
            throw (playersOnly ? ERROR_NOT_SINGLE_PLAYER : ERROR_NOT_SINGLE_ENTITY).createWithContext(reader);
        }
        if (playersOnly && selector.includesEntities() && selector.allowsMany()) {
            reader.setCursor(start);
            throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
        }
        return selector;
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<Entity> found = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found.get(0);
    }

    public static Collection<Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<Entity> found = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { // getPlayer
        for (Entity e : ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource())) if (e instanceof ServerPlayer p) return p;
        throw NO_PLAYERS_FOUND.create();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource())) if (e instanceof ServerPlayer p) out.add(p);
        if (out.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return out;
    }
}
