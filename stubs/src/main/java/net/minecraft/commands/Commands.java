// Stand-in for Minecraft's Commands: the Brigadier dispatcher with plain vanilla /give (with item NBT), /summon, /tp (also to a dimension), /kill, /gamemode, /weather, /loot give.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ENTITY = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown entity '" + id + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_DIMENSION = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown dimension '" + id + "'"));
    private static final SimpleCommandExceptionType ERROR_SUMMON_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
    private static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
    private static final SimpleCommandExceptionType ERROR_INCOMPLETE_POS = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only these commands are registered, and the constructor takes no arguments, unlike
     * Minecraft, whose constructor takes a command selection and build context and registers the
     * full command set (under Forge, mod commands as well, through an event).
     */
    public Commands() {
        registerGive();
        registerSummon();
        registerTeleport("tp");
        registerTeleport("teleport");
        registerKill();
        registerGameMode();
        registerWeather();
        registerLoot();
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; } // getDispatcher

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); } // literal

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); } // argument

    /**
     * In this stub, the error-context line has no click-to-suggest event and no underline or
     * italic styles, and the unexpected-error message has no hover showing the exception;
     * Minecraft adds all of these.
     */
    public int m_230957_(CommandSourceStack source, String command) { // performPrefixedCommand
        if (command.startsWith("/")) command = command.substring(1);
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            Message raw = e.getRawMessage();
            source.m_81352_(raw instanceof Component c ? c : Component.m_237113_(raw.getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int i = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent context = Component.m_237119_().m_130940_(ChatFormatting.GRAY);
                if (i > 10) context.m_7220_(Component.m_237113_("..."));
                context.m_7220_(Component.m_237113_(e.getInput().substring(Math.max(0, i - 10), i)));
                if (i < e.getInput().length()) context.m_7220_(Component.m_237113_(e.getInput().substring(i)).m_130940_(ChatFormatting.RED));
                context.m_7220_(Component.m_237113_("<--[HERE]").m_130940_(ChatFormatting.RED));
                source.m_81352_(context);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    // ---- vanilla commands (permission 2) ----

    private LiteralArgumentBuilder<CommandSourceStack> root(String name) { return m_82127_(name).requires(s -> s.m_6761_(2)); }

    private static String name(Entity e) { return e.m_7755_().getString(); }

    private void registerGive() {
        dispatcher.register(root("give").then(m_82129_("targets", EntityArgument.players()).then(m_82129_("item", (ArgumentType<ItemInput>) ItemInput::parse)
                .executes(ctx -> give(ctx, 1))
                .then(m_82129_("count", IntegerArgumentType.integer(1)).executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ItemInput input = ctx.getArgument("item", ItemInput.class);
        ResourceLocation id = input.id();
        // Unknown items are rejected here at run time, so the error carries no cursor context;
        // Minecraft's item argument rejects them while parsing. Minecraft also refuses counts
        // above 100 stacks, which this stub does not check.
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw ERROR_UNKNOWN_ITEM.create(id);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        for (ServerPlayer player : targets) {
            int left = count;
            while (left > 0) {
                int n = Math.min(item.m_41459_(), left);
                left -= n;
                ItemStack stack = input.create(item, n);
                // When the whole stack fits, Minecraft drops a fake display item and plays the
                // pickup sound, and it makes the receiving player the target of a dropped
                // leftover; this stub does none of these.
                if (!player.m_150109_().m_36054_(stack) || !stack.m_41619_()) {
                    ItemEntity dropped = player.m_36176_(stack, false);
                    if (dropped != null) dropped.m_32061_();
                }
            }
            player.f_36096_.m_38946_();
        }
        String itemName = input.create(item, count).m_41786_().getString();
        ctx.getSource().m_288197_(() -> Component.m_237113_(targets.size() == 1
                ? "Gave " + count + " [" + itemName + "] to " + name(targets.iterator().next())
                : "Gave " + count + " [" + itemName + "] to " + targets.size() + " players"), true);
        return targets.size();
    }

    private void registerSummon() {
        // Minecraft's /summon also takes an optional NBT argument, which this stub lacks.
        dispatcher.register(root("summon").then(m_82129_("entity", ResourceLocationArgument.m_106984_())
                .executes(ctx -> summon(ctx, ctx.getSource().m_81371_()))
                .then(m_82129_("pos", new Coordinates()).executes(ctx -> summon(ctx, Coordinates.get(ctx, "pos"))))));
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 pos) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "entity");
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) throw ERROR_UNKNOWN_ENTITY.create(id);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        ServerLevel level = ctx.getSource().m_81372_();
        Entity entity = type.m_20615_(level);
        if (entity == null) throw ERROR_SUMMON_FAILED.create();
        // Minecraft rejects positions outside the spawnable world bounds before spawning; this
        // stub does not.
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (entity instanceof Mob mob && !ForgeHooks.onFinalizeSpawn(mob, level, MobSpawnType.COMMAND)) throw ERROR_SUMMON_FAILED.create();
        if (!level.m_7967_(entity)) throw ERROR_SUMMON_FAILED.create();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Summoned new " + name(entity)), true);
        return 1;
    }

    /**
     * The dimension form exists only in this stub; Minecraft's /tp takes no dimension (that goes
     * through /execute in), and Minecraft's rotation and facing forms are missing here.
     */
    private void registerTeleport(String literal) {
        dispatcher.register(root(literal)
                .then(m_82129_("location", new Coordinates()).executes(ctx -> teleport(ctx, List.of(self(ctx)), null, Coordinates.get(ctx, "location"), null)))
                .then(m_82129_("destination", EntityArgument.entity()).executes(ctx -> teleport(ctx, List.of(self(ctx)), null, null, EntityArgument.getEntity(ctx, "destination"))))
                .then(m_82129_("targets", EntityArgument.entities())
                        .then(m_82129_("location", new Coordinates()).executes(ctx -> teleport(ctx, EntityArgument.getEntities(ctx, "targets"), null, Coordinates.get(ctx, "location"), null)))
                        .then(m_82129_("destination", EntityArgument.entity()).executes(ctx -> teleport(ctx, EntityArgument.getEntities(ctx, "targets"), null, null, EntityArgument.getEntity(ctx, "destination"))))
                        .then(m_82129_("dimension", ResourceLocationArgument.m_106984_()).then(m_82129_("location", new Coordinates())
                                .executes(ctx -> teleport(ctx, EntityArgument.getEntities(ctx, "targets"), dimension(ctx), Coordinates.get(ctx, "location"), null))))));
    }

    private static Entity self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity e = ctx.getSource().m_81373_();
        if (e == null) throw ERROR_NOT_ENTITY.create();
        return e;
    }

    private static ServerLevel dimension(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "dimension");
        ServerLevel level = ctx.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) throw ERROR_UNKNOWN_DIMENSION.create(id);
        return level;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx, Collection<? extends Entity> targets, ServerLevel level, Vec3 pos, Entity destination) {
        if (destination != null) {
            level = (ServerLevel) destination.m_9236_();
            pos = new Vec3(destination.m_20185_(), destination.m_20186_(), destination.m_20189_());
        }
        List<Entity> moved = new ArrayList<>();
        for (Entity e : targets) {
            ServerLevel to = level != null ? level : (ServerLevel) e.m_9236_();
            if (e instanceof ServerPlayer player) {
                player.m_8999_(to, pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), player.m_146909_());
                if (player.m_9236_() != to) continue; // the trip was cancelled (EntityTravelToDimensionEvent)
            } else if (to == e.m_9236_()) {
                e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
            } else {
                ctx.getSource().m_81352_(Component.m_237113_("Cannot move " + name(e) + " to another dimension"));
                continue;
            }
            moved.add(e);
        }
        if (moved.isEmpty()) return 0;
        String who = moved.size() == 1 ? name(moved.get(0)) : moved.size() + " entities";
        String where = destination != null ? name(destination)
                : String.format(Locale.ROOT, "%f, %f, %f", pos.f_82479_, pos.f_82480_, pos.f_82481_);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Teleported " + who + " to " + where), true);
        return moved.size();
    }

    private void registerKill() {
        dispatcher.register(root("kill")
                .executes(ctx -> kill(ctx, List.of(self(ctx))))
                .then(m_82129_("targets", EntityArgument.entities()).executes(ctx -> kill(ctx, EntityArgument.getEntities(ctx, "targets")))));
    }

    private static int kill(CommandContext<CommandSourceStack> ctx, Collection<? extends Entity> targets) {
        for (Entity e : targets) e.m_6074_();
        ctx.getSource().m_288197_(() -> Component.m_237113_(targets.size() == 1 ? "Killed " + name(targets.iterator().next()) : "Killed " + targets.size() + " entities"), true);
        return targets.size();
    }

    private void registerGameMode() {
        LiteralArgumentBuilder<CommandSourceStack> cmd = root("gamemode");
        for (GameType mode : GameType.values()) {
            cmd.then(m_82127_(mode.getName())
                    .executes(ctx -> gameMode(ctx, List.of(ctx.getSource().m_81375_()), mode))
                    .then(m_82129_("target", EntityArgument.players()).executes(ctx -> gameMode(ctx, EntityArgument.getPlayers(ctx, "target"), mode))));
        }
        dispatcher.register(cmd);
    }

    private static int gameMode(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets, GameType mode) {
        String modeName = Character.toUpperCase(mode.getName().charAt(0)) + mode.getName().substring(1) + " Mode";
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (player.f_8941_.m_9290_() == mode) continue;
            player.m_143403_(mode);
            if (player.f_8941_.m_9290_() != mode) continue;
            changed++;
            if (ctx.getSource().m_81373_() == player) {
                ctx.getSource().m_288197_(() -> Component.m_237113_("Set own game mode to " + modeName), true);
            } else {
                // Minecraft sends this message only when the sendCommandFeedback game rule is on;
                // this stub always sends it.
                player.m_213846_(Component.m_237113_("Your game mode has been updated to " + modeName));
                ctx.getSource().m_288197_(() -> Component.m_237113_("Set " + name(player) + "'s game mode to " + modeName), true);
            }
        }
        return changed;
    }

    /**
     * Minecraft's /weather also takes an optional duration and otherwise picks a random one for
     * each kind; here the duration is always 6000 ticks.
     */
    private void registerWeather() {
        dispatcher.register(root("weather")
                .then(m_82127_("clear").executes(ctx -> weather(ctx, false, false, "clear")))
                .then(m_82127_("rain").executes(ctx -> weather(ctx, true, false, "rain")))
                .then(m_82127_("thunder").executes(ctx -> weather(ctx, true, true, "rain & thunder"))));
    }

    private static int weather(CommandContext<CommandSourceStack> ctx, boolean rain, boolean thunder, String text) {
        ctx.getSource().m_81377_().m_129783_().m_8606_(rain ? 0 : 6000, rain ? 6000 : 0, rain, thunder);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set the weather to " + text), true);
        return 6000;
    }

    /**
     * Only the give-from-loot-table form of Minecraft's /loot is registered.
     */
    private void registerLoot() {
        dispatcher.register(root("loot").then(m_82127_("give").then(m_82129_("players", EntityArgument.players())
                .then(m_82127_("loot").then(m_82129_("loot_table", ResourceLocationArgument.m_106984_()).executes(Commands::lootGive))))));
    }

    /** /loot give <players> loot <table>: rolls the table (global loot modifiers applied) and adds a copy of each stack to each player; what doesn't fit is lost, as vanilla. */
    private static int lootGive(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation table = ResourceLocationArgument.m_107011_(ctx, "loot_table");
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "players");
        CommandSourceStack source = ctx.getSource();
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        // Only the source entity, if there is one, goes into the context; Minecraft's /loot also
        // supplies the origin position.
        if (source.m_81373_() != null) params.put(LootContextParams.f_81455_, source.m_81373_());
        List<ItemStack> given = new ArrayList<>();
        for (ItemStack stack : LootTable.byId(table).getRandomItems(new LootContext(source.m_81372_().f_46441_, params, table))) {
            for (ServerPlayer player : targets) if (player.m_150109_().m_36054_(stack.m_41777_())) given.add(stack);
        }
        targets.forEach(p -> p.f_36096_.m_38946_());
        source.m_288197_(() -> Component.m_237113_(given.size() == 1
                ? "Dropped " + given.get(0).m_41613_() + " [" + given.get(0).m_41786_().getString() + "] from loot table " + table
                : "Dropped " + given.size() + " items from loot table " + table), false);
        return given.size();
    }

    /** An item id with an optional SNBT tag, as vanilla's item argument reads it ({@code diamond_sword{HoryzenAffinity:"fire"}}). */
    private record ItemInput(ResourceLocation id, CompoundTag tag) {
        ItemStack create(Item item, int count) {
            ItemStack stack = new ItemStack(item, count);
            if (tag != null) stack.m_41751_(tag.m_6426_());
            return stack;
        }

        static ItemInput parse(StringReader reader) throws CommandSyntaxException {
            ResourceLocation id = ResourceLocationArgument.m_106984_().parse(reader);
            return new ItemInput(id, reader.canRead() && reader.peek() == '{' ? new TagParser(reader).readStruct() : null);
        }
    }

    /** Three coordinates, each absolute or ~relative to the source; whole x/z values are centred on the block as vanilla does. */
    private static final class Coordinates implements ArgumentType<double[]> {
        static Vec3 get(CommandContext<CommandSourceStack> ctx, String name) {
            double[] c = ctx.getArgument(name, double[].class);
            Vec3 at = ctx.getSource().m_81371_();
            return new Vec3(c[3] != 0 ? at.f_82479_ + c[0] : c[0], c[4] != 0 ? at.f_82480_ + c[1] : c[1], c[5] != 0 ? at.f_82481_ + c[2] : c[2]);
        }

        /**
         * Local ^ coordinates, which Minecraft accepts, are not parsed here.
         */
        @Override public double[] parse(StringReader reader) throws CommandSyntaxException {
            double[] out = new double[6];
            int start = reader.getCursor();
            for (int axis = 0; axis < 3; axis++) {
                if (axis > 0) {
                    if (!reader.canRead() || reader.peek() != ' ') { reader.setCursor(start); throw ERROR_INCOMPLETE_POS.createWithContext(reader); }
                    reader.skip();
                }
                boolean relative = reader.canRead() && reader.peek() == '~';
                if (relative) reader.skip();
                int numberStart = reader.getCursor();
                double value = relative && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble();
                String text = reader.getString().substring(numberStart, reader.getCursor());
                if (!relative && axis != 1 && !text.contains(".")) value += 0.5;
                out[axis] = value;
                out[axis + 3] = relative ? 1 : 0;
            }
            return out;
        }
    }
}
