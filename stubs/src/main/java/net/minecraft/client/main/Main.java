// Stand-in for Minecraft's Main: starts the integrated server and the client with the mods on the classpath, logs in one player and runs console lines.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

public class Main {
    public final MinecraftServer server;
    public final Minecraft client;
    private final GameProfile profile;
    private final List<String> printed = new ArrayList<>();

    /** Usage: [--world DIR] [--name PLAYER] [--cheats on|off]; then one console line a command, until quit or end of input. */
    public static void main(String[] args) throws Exception {
        // Vanilla Main.main parses launcher options such as --username and --gameDir and opens the
        // game window; this one takes only these three options, in pairs, and then drives the game
        // from standard input.
        String world = "world", name = "Dev";
        boolean cheats = true;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--world" -> world = args[i + 1];
                case "--name" -> name = args[i + 1];
                case "--cheats" -> cheats = !args[i + 1].equals("off");
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Main game = start(Paths.get(world), name, cheats);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Ready. Verbs: /<command>, tick [n], use, useon x y z, place x y z, break x y z, select <slot>, interact <entity>, attack <entity> [amount], "
                + "mobattack <entity>, fall <blocks>, entities, key <key|mapping>, click x y, mouse x y, type <key>, scroll x y delta, screen, hud, world, tooltip [slot], close, relog, die, "
                + "join <name>, status [player], spawn <entity> [n], quit");
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) break;
            game.run(line);
        }
        game.quit();
    }

    /** Loads the mods (Dist CLIENT), starts the integrated server in worldDir and logs the player in. */
    public static Main start(Path worldDir, String playerName, boolean cheats) {
        Bootstrap.bootStrap();
        Minecraft client = new Minecraft(Paths.get(""));
        ModLoader.loadMods(Dist.CLIENT, () -> ModLoader.postModEvent(new EntityAttributeCreationEvent()));
        client.loadClientMods();
        MinecraftServer server = new MinecraftServer(worldDir);
        server.setPlayerPermissionLevel(cheats ? 4 : 0);
        server.startServer();
        return new Main(server, client, offlineProfile(playerName));
    }

    private Main(MinecraftServer server, Minecraft client, GameProfile profile) {
        this.server = server;
        this.client = client;
        this.profile = profile;
        login();
    }

    private static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private void login() {
        server.m_6846_().placeNewPlayer(profile);
        client.joinWorld(server, profile.getId());
        client.runTick();
    }

    public ServerPlayer player() { return server.m_6846_().m_11259_(profile.getId()); }

    /** Runs one console line; returns what the player saw and heard meanwhile, one line each. */
    public List<String> run(String line) {
        int logStart = client.hostLog().size();
        printed.clear();
        try {
            verb(line.trim());
            // What the server answered reaches the client before the player looks again.
            client.runTasks();
        } catch (Exception e) {
            print("error " + e);
            if (!(e instanceof IllegalArgumentException)) e.printStackTrace(); // not a mistyped line: show where it failed
        }
        List<String> out = new ArrayList<>(client.hostLog().subList(logStart, client.hostLog().size()));
        out.addAll(printed);
        return out;
    }

    private void print(String s) {
        System.out.println(s);
        printed.add(s);
    }

    private void verb(String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            String command = line.substring(1);
            if (!ClientCommandHandler.runCommand(command)) server.m_129892_().m_230957_(player().m_20203_(), command);
            client.runTick();
            return;
        }
        String[] a = line.split("\\s+");
        Screen screen = client.f_91080_;
        switch (a[0]) {
            case "tick" -> {
                for (int i = 0, n = a.length > 1 ? Integer.parseInt(a[1]) : 1; i < n; i++) {
                    server.tickServer();
                    client.runTick();
                }
            }
            case "use" -> {
                ForgeHooks.useItem(client.f_91074_, InteractionHand.MAIN_HAND);
                ForgeHooks.useItem(player(), InteractionHand.MAIN_HAND);
                client.runTick();
            }
            case "useon" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                // The server tries only when the local attempt did not consume the action, whereas
                // the game's client sends every use on a block to the server.
                if (!ForgeHooks.useItemOn(client.f_91074_, InteractionHand.MAIN_HAND, pos, Direction.UP).consumesAction()) {
                    ForgeHooks.useItemOn(player(), InteractionHand.MAIN_HAND, pos, Direction.UP);
                }
                client.runTick();
            }
            case "place", "break" -> {
                ServerPlayer p = player();
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                if (a[0].equals("break")) p.m_284548_().playerBreakBlock(p, pos);
                else if (p.m_21205_().m_41720_() instanceof BlockItem item) item.place(p, p.m_21205_(), pos);
                else throw new IllegalArgumentException("No block in hand");
                client.runTick();
                print("block " + a[1] + " " + a[2] + " " + a[3] + " " + ForgeRegistries.BLOCKS.getKey(p.m_284548_().m_8055_(pos).m_60734_()));
            }
            case "select" -> {
                int slot = Integer.parseInt(a[1]);
                player().m_150109_().f_35977_ = slot;
                client.f_91074_.m_150109_().f_35977_ = slot;
            }
            case "interact" -> {
                Entity target = entity(a[1]);
                // As the client does: the interaction is sent to the server and tried locally; an unconsumed click uses the held item.
                ForgeHooks.interactEntity(player(), target);
                if (!ForgeHooks.interactEntity(client.f_91074_, target).consumesAction()) {
                    ForgeHooks.useItem(client.f_91074_, InteractionHand.MAIN_HAND);
                    ForgeHooks.useItem(player(), InteractionHand.MAIN_HAND);
                }
                client.runTick();
            }
            case "attack" -> {
                Entity target = entity(a[1]);
                ServerPlayer p = player();
                // With an amount, the target is hurt directly, skipping Player.attack with its
                // attack-strength scaling, critical hits, enchantment damage and
                // AttackEntityEvent.
                if (a.length > 2) target.m_6469_(p.m_269291_().playerAttack(p), Float.parseFloat(a[2]));
                else p.m_5706_(target);
                client.runTick();
            }
            case "mobattack" -> {
                // As the game's melee goal: the mob takes the player as its target (LivingChangeTargetEvent), then hits once.
                if (!(entity(a[1]) instanceof Mob mob) || mob.m_21051_(Attributes.f_22281_) == null) throw new IllegalArgumentException(a[1] + " can't attack");
                ServerPlayer p = player();
                // The hit follows at once, with none of the reach and cooldown checks that the
                // game's MeleeAttackGoal makes before attacking.
                mob.m_6710_(p);
                if (mob.m_5448_() == p) mob.m_7327_(p);
                client.runTick();
            }
            case "fall" -> {
                // The player lands after falling that many blocks: fall damage as the game computes it (LivingFallEvent first).
                ServerPlayer p = player();
                p.m_142535_(Float.parseFloat(a[1]), 1.0F, p.m_269291_().fall());
                client.runTick();
            }
            case "entities" -> {
                ServerPlayer p = player();
                for (Entity e : p.m_284548_().m_8583_()) {
                    if (e == p || e.m_20280_(p) > 64 * 64) continue;
                    print(String.format(Locale.ROOT, "entity %d %s \"%s\"%s %.1f %.1f %.1f", e.m_19879_(),
                            net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()), e.m_7755_().getString(),
                            e instanceof ItemEntity item ? " x" + item.m_32055_().m_41613_() : "", e.m_20185_(), e.m_20186_(), e.m_20189_()));
                }
            }
            case "key" -> {
                KeyMapping mapping = KeyMapping.byName(a[1]);
                if (mapping != null) KeyMapping.m_90835_(mapping.getKey());
                else client.pressKey(keyCode(a[1]));
                client.runTick();
            }
            case "click" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                // The mouse moves there and a frame is drawn first: screens act on what the last frame found hovered.
                client.mouseX = (int) x;
                client.mouseY = (int) y;
                client.renderScreen();
                if (screen != null) {
                    screen.m_6375_(x, y, 0);
                    screen.m_6348_(x, y, 0);
                }
                client.runTick();
            }
            case "type" -> {
                client.pressKey(keyCode(a[1]));
                client.runTick();
            }
            case "scroll" -> {
                if (screen != null) screen.m_6050_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            }
            case "screen", "mouse" -> {
                if (a[0].equals("mouse")) {
                    client.mouseX = Integer.parseInt(a[1]);
                    client.mouseY = Integer.parseInt(a[2]);
                }
                print("screen " + (screen == null ? "none" : screen.getClass().getName()));
                client.renderScreen().forEach(this::print);
            }
            case "hud" -> client.renderHud().forEach(this::print);
            case "world" -> client.renderLevel().forEach(this::print);
            case "tooltip" -> {
                Player p = client.f_91074_;
                ItemStack stack = p.m_150109_().m_8020_(a.length > 1 ? Integer.parseInt(a[1]) : p.m_150109_().f_35977_);
                stack.getTooltipLines(p, TooltipFlag.Default.NORMAL).forEach(c -> print("tooltip " + c.getString()));
            }
            case "close" -> {
                if (screen != null) screen.m_7379_();
                client.runTick(); // the next frame: the client catches up with what the server changed
            }
            case "relog" -> {
                client.leaveWorld();
                login();
            }
            case "die" -> {
                player().m_6074_();
                client.runTick();
                client.respawnPlayer();
                client.runTick();
            }
            case "join" -> {
                // Another player on the same server, without a client of its own.
                server.m_6846_().placeNewPlayer(offlineProfile(a[1]));
                for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_(a[1] + " joined the game").m_130940_(ChatFormatting.YELLOW));
                client.runTick();
            }
            case "status" -> {
                ServerPlayer p = a.length > 1 ? server.m_6846_().m_11255_(a[1]) : player();
                if (p == null) throw new IllegalArgumentException("No player " + a[1]);
                Level level = p.m_9236_();
                print(String.format(Locale.ROOT, "status %s in %s at %.1f %.1f %.1f, %s, health %.1f/%.1f; rain %.2f, thunder %.2f",
                        p.m_36316_().getName(), level.m_46472_().m_135782_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p.f_8941_.m_9290_().getName(),
                        p.m_21223_(), p.m_21233_(), level.m_46722_(1.0F), level.m_46661_(1.0F)));
            }
            case "spawn" -> {
                // Natural spawns near the player, each through FinalizeSpawn (NATURAL) before it joins the level, as the spawner does.
                ResourceLocation id = new ResourceLocation(a[1]); // the registry answers an unknown id with its default (pig)
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
                int n = a.length > 2 ? Integer.parseInt(a[2]) : 1, spawned = 0;
                ServerPlayer p = player();
                ServerLevel level = p.m_284548_();
                for (int i = 0; i < n; i++) {
                    if (type == null || !(type.m_20615_(level) instanceof Mob mob)) throw new IllegalArgumentException("No mob " + a[1]);
                    // nextInt(17) - 8 places each mob up to 8 blocks off on x and z (a roll of 3
                    // gives -5) at the player's height; unlike the game's natural spawner, no
                    // spawn-rule or obstruction check comes first.
                    mob.m_7678_(p.m_20185_() + level.f_46441_.m_188503_(17) - 8, p.m_20186_(), p.m_20189_() + level.f_46441_.m_188503_(17) - 8, level.f_46441_.m_188503_(360), 0.0F);
                    if (ForgeHooks.onFinalizeSpawn(mob, level, MobSpawnType.NATURAL) && level.m_7967_(mob)) spawned++;
                }
                print("spawned " + spawned + " of " + n + " " + ForgeRegistries.ENTITY_TYPES.getKey(type));
            }
            default -> print("Unknown verb: " + a[0]);
        }
    }

    /** An entity in the player's level by id, by name, or by the start of its name ("Ragon" for "Ragon, the great"). */
    private Entity entity(String key) {
        Entity byStart = null;
        for (Entity e : player().m_284548_().m_8583_()) {
            String name = e.m_7755_().getString();
            if (String.valueOf(e.m_19879_()).equals(key) || name.equalsIgnoreCase(key)) return e;
            if (byStart == null && name.toLowerCase(Locale.ROOT).startsWith(key.toLowerCase(Locale.ROOT))) byStart = e;
        }
        if (byStart == null) throw new IllegalArgumentException("No entity " + key);
        return byStart;
    }

    /** A GLFW key code: a number, a letter or digit, or a GLFW key name such as ESCAPE. */
    private static int keyCode(String key) {
        if (key.matches("\\d{2,3}")) return Integer.parseInt(key);
        if (key.length() == 1) return Character.toUpperCase(key.charAt(0));
        // Read from the class file: initialising GLFW would load its native library.
        String name = "GLFW_KEY_" + key.toUpperCase(Locale.ROOT);
        int[] code = {-1};
        try (java.io.InputStream in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new org.objectweb.asm.ClassReader(in).accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9) {
                @Override
                public org.objectweb.asm.FieldVisitor visitField(int access, String field, String desc, String sig, Object value) {
                    if (field.equals(name) && value instanceof Integer i) code[0] = i;
                    return null;
                }
            }, org.objectweb.asm.ClassReader.SKIP_CODE);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (code[0] < 0) throw new IllegalArgumentException("Unknown key " + key);
        return code[0];
    }

    /** Logs out and stops the server (saving the world). */
    public void quit() {
        client.leaveWorld();
        server.stopServer();
    }
}
