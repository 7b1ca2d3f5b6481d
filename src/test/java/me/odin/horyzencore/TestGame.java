package me.odin.horyzencore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import com.mojang.brigadier.arguments.ArgumentType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The game as the README starts it (the stand-in host loading the mod), started once for all tests in
 * a fresh run folder; player "Dev" with cheats on.
 */
public final class TestGame {
    /**
     * This game is shared by every test in the JVM run and is started lazily by get().
     */
    private static Main game;
    /**
     * Copy-on-write, so a command can be recorded while a new recorder is being added.
     */
    private static final List<List<String>> commandRecorders = new CopyOnWriteArrayList<>();

    private TestGame() {}

    public static synchronized Main get() {
        if (game == null) {
            // The world and config folders are wiped only once, before the first start, so a run
            // begins from the defaults.
            for (String dir : List.of("world", "config")) delete(Paths.get(dir));
            game = Main.start(Paths.get("world"), "Dev", true);
        }
        return game;
    }

    /** Runs console lines as the README's start reads them; returns everything the player saw. A line the host
     *  could not run fails the test. */
    public static String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            List<String> seen = get().run(line);
            // Any output line starting with "error " fails the whole call before later lines run.
            if (seen.stream().anyMatch(l -> l.startsWith("error "))) throw new AssertionError(line + ":\n" + String.join("\n", seen));
            out.addAll(seen);
        }
        return String.join("\n", out);
    }

    public static ServerPlayer player() { return get().player(); }

    public static Minecraft client() { return get().client; }

    /** Runs console lines as a player without operator permission (level 0). */
    public static String runWithoutOp(String... lines) {
        get().server.setPlayerPermissionLevel(0);
        // The finally block restores level 4 even when a line fails, so later tests keep operator
        // permission.
        try {
            return run(lines);
        } finally {
            get().server.setPlayerPermissionLevel(4);
        }
    }

    /** Clicks the first text drawn as {@code label} on the screen, then ticks; returns what the player saw. */
    public static String click(String screen, String label) {
        for (String line : screen.split("\n")) {
            // This matches lines such as text X,Y "label"; the label must be the whole quoted
            // text.
            if (line.startsWith("text ") && line.endsWith(" \"" + label + "\"")) {
                String[] xy = line.split(" ")[1].split(",");
                // It clicks 3 pixels right of and below the text's position, e.g. text at 100,40
                // is clicked at 103,43, then ticks so the click is handled.
                return run("click " + (Integer.parseInt(xy[0]) + 3) + " " + (Integer.parseInt(xy[1]) + 3), "tick");
            }
        }
        throw new AssertionError("No \"" + label + "\" on the screen:\n" + screen);
    }

    /** Clicks the middle of a slot of the open menu screen; returns what the player saw. */
    public static String clickSlot(int slot) { return onSlot("click", slot); }

    /** Runs a pointer line ({@code click}, {@code mouse}) at the middle of a slot of the open menu screen; returns what the player saw. */
    public static String onSlot(String verb, int slot) {
        // This throws ClassCastException when the open screen is not a menu screen.
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) client().f_91080_;
        Slot sl = s.m_6262_().f_38839_.get(slot);
        // Slot positions are relative to the screen's left and top edges. Adding 8 reaches the
        // middle of a 16-pixel slot, e.g. a slot at 8,18 in a screen at 100,50 gives 116,76.
        return run(verb + " " + (s.getGuiLeft() + sl.f_40220_ + 8) + " " + (s.getGuiTop() + sl.f_40221_ + 8));
    }

    /** Renders HUD frames (toasts play in wall-clock time, one after another) until one shows {@code text}. */
    public static String awaitHud(String text) throws InterruptedException {
        String hud = "";
        // This polls every 250 ms for up to 20 seconds of wall-clock time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(250)) {
            hud = run("hud");
            if (hud.contains(text)) return hud;
        }
        throw new AssertionError("no " + text + " on the HUD:\n" + hud);
    }

    /** Summons a mob as the player would (at the player, or at x y z) and returns it: the newest of that type. */
    public static Mob summon(String type, double... xyz) {
        ResourceLocation id = new ResourceLocation(type);
        StringBuilder line = new StringBuilder("/summon " + id);
        // With no coordinates, the command summons the mob at the player.
        for (double v : xyz) line.append(' ').append(v);
        run(line.toString());
        Mob newest = null;
        // Only the player's current level is searched, and the highest entity id counts as the
        // newest.
        for (Entity e : player().m_284548_().m_8583_()) {
            if (e instanceof Mob mob && id.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))
                    && (newest == null || e.m_19879_() > newest.m_19879_())) newest = mob;
        }
        // This is null when no mob of that type is found.
        return newest;
    }

    /** Hits the entity as the player until it dies. */
    public static void kill(Entity e) {
        // It makes up to 50 hits of 1000; a target still alive after that fails the test.
        for (int i = 0; i < 50 && e.m_6084_(); i++) run("attack " + e.m_19879_() + " 1000");
        if (e.m_6084_()) throw new AssertionError(e + " still alive");
    }

    /** Another mod's item, as the stand-in holds it (othermods.OtherMods). */
    public static Item otherModItem(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** The first inventory slot (0-35, the hotbar first) holding the item. */
    public static int slotOf(String id) {
        // Empty slots hold air, so their key never matches a real item id.
        for (int i = 0; i < 36; i++) if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(player().m_150109_().m_8020_(i).m_41720_())))) return i;
        throw new AssertionError("no " + id + " in the inventory");
    }

    /** How many of the item the player carries. */
    public static int count(String id) {
        int n = 0;
        for (ItemStack s : player().m_150109_().f_35974_) if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())))) n += s.m_41613_();
        return n;
    }

    /** Puts the stack in hotbar slot 0 and selects it (the client sees it on the next tick). */
    public static void hold(ItemStack stack) {
        player().m_150109_().f_35974_.set(0, stack);
        // One tick after the select lets the client see the new stack before the caller goes on.
        run("select 0", "tick 1");
    }

    /** Records from now on the command lines that reach "epicfight" and "bdtools" (Epic Fight and BD Tools are absent). */
    public static synchronized List<String> recordOtherModsCommands() {
        // The two commands are registered only once; later calls just add a recorder.
        if (commandRecorders.isEmpty()) {
            // This greedy argument takes the rest of the line and moves the cursor to its end, so
            // any arguments parse.
            ArgumentType<String> rest = r -> { String s = r.getRemaining(); r.setCursor(r.getString().length()); return s; };
            for (String name : List.of("epicfight", "bdtools")) {
                get().server.m_129892_().m_82094_().register(Commands.m_82127_(name).then(Commands.<String>m_82129_("args", rest)
                        .executes(c -> { commandRecorders.forEach(r -> r.add(c.getInput())); return 1; })));
            }
        }
        // Each caller gets its own list, filled from this call on; earlier lines are not in it.
        List<String> ran = new CopyOnWriteArrayList<>();
        commandRecorders.add(ran);
        return ran;
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order deletes files before the folders holding them; files that fail to
            // delete are skipped without error.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
