package me.odin.horyzencore.combat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.arguments.FloatArgumentType;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Locale;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.config.HoryzenClientConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.joml.Matrix4f;

/** Draws the floating combat numbers client-side.
 *
 *  <p>Numbers arrive as {@link DamageNumberS2CPacket}s, which the server sends
 *  only to the player they are meant for, so two players stood together each see
 *  only their own numbers.
 *
 *  <p>The numbers live here, client-side, as plain positions that a client tick
 *  floats upward and a render-level pass draws with a billboarded font. No
 *  entity is spawned.
 *
 *  <p>Settings are a JSON file in the config folder, written on first use:
 *  <pre>{@code
 *  {
 *    "enabled": true,
 *    "scale": 1.0,
 *    "show_damage_over_time": true,
 *    "show_ally_damage": true
 *  }
 *  }</pre>
 *  {@code scale} is clamped to 0.5–3.0. The client config switch
 *  {@code HoryzenClientConfig.damageNumbers()} hides all numbers as well.
 *
 *  <pre>/damagenumbers          toggle
 *  /damagenumbers on|off
 *  /damagenumbers scale 1.2
 *  /damagenumbers dot          toggle over-time numbers</pre> */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DamageNumberRenderer {

    /**
     * Written back on every load and on every command change, so the file on disk always holds
     * every key with its clamped value.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_damage_numbers.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The most numbers kept at once; the oldest are dropped first. */
    private static final int MAX_ACTIVE = 80;
    /**
     * The last this many ticks of a number's life fade alpha from 1 to 0. With a 16-tick life,
     * fading starts at age 8.
     */
    private static final int FADE_TICKS = 8;
    /** Numbers farther than this from the camera are not drawn. */
    private static final double MAX_RENDER_DISTANCE = 48.0;

    /**
     * Ordered oldest first: new numbers go on the end and the cap trims from the front. The client
     * tick, render pass and commands all touch it from the client thread.
     */
    private static final ArrayDeque<FloatingNumber> ACTIVE = new ArrayDeque<>();
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /**
     * Null until first needed, then loaded once and kept. Commands change this instance and save
     * it.
     */
    private static Settings settings;

    private DamageNumberRenderer() {}

    // ── styles ─────────────────────────────────────────────────────────────

    /** What a number looks like. Each {@link DamageNumbers.Kind} gets its own.
     *
     *  <p>{@code small} numbers are the damage-over-time ones — burn, toxin,
     *  wither and other attacker-less damage. They render at 70% size, live
     *  shorter and rise less, and are switched off outright by
     *  {@link Settings#show_damage_over_time}. */
    private record Style(int rgb, int outline, float scale, int lifeTicks, boolean small) {}

    /**
     * The switch has no default, so adding a Kind without a case here stops the switch from
     * compiling.
     */
    private static Style style(DamageNumbers.Kind kind) {
        return switch (kind) {
            case NORMAL    -> new Style(0xECE3CE, 0x1A1712, 1.00F, 20, false);
            case CRIT      -> new Style(0xEACF8E, 0x3A2C12, 1.35F, 28, false);
            case FIRE      -> new Style(0xDE8A50, 0x341808, 1.00F, 22, false);
            case FROST     -> new Style(0xA6CBDD, 0x10222C, 1.00F, 22, false);
            case POISON    -> new Style(0xA3BC7E, 0x18240E, 1.00F, 22, false);
            case LIGHTNING -> new Style(0xE8D581, 0x342C10, 1.00F, 22, false);
            case MAGIC     -> new Style(0x93B1D8, 0x141C2E, 1.00F, 22, false);
            case BLEED     -> new Style(0xC9443C, 0x300806, 1.25F, 30, false);
            case ALLY      -> new Style(0xB8C8D8, 0x20262C, 0.80F, 18, false);
            // Damage over time: smaller and shorter-lived.
            case BURN      -> new Style(0xD9935E, 0x30180A, 0.70F, 16, true);
            case TOXIN     -> new Style(0x96AF74, 0x16220C, 0.70F, 16, true);
            case WITHER    -> new Style(0xA0A0A0, 0x101010, 0.70F, 16, true);
            case DOT       -> new Style(0xC8C8C8, 0x202020, 0.70F, 16, true);
        };
    }

    // ── a number floating in space ─────────────────────────────────────────

    private static final class FloatingNumber {
        final FormattedCharSequence text;
        final Style style;
        final float push;
        double x, y, z, prevX, prevY, prevZ, vx, vy, vz;
        int age;

        /**
         * The previous position starts equal to the spawn point. Without that, the first frame
         * would interpolate from the origin.
         */
        FloatingNumber(FormattedCharSequence text, Style style, double x, double y, double z, float push) {
            this.text = text;
            this.style = style;
            this.push = push;
            this.prevX = this.x = x;
            this.prevY = this.y = y;
            this.prevZ = this.z = z;
        }
    }

    // ── receiving ──────────────────────────────────────────────────────────

    /** Called from the packet handler on the client. */
    public static void accept(DamageNumberS2CPacket packet) {
        // Reading settings here loads or creates the file on the first packet if no command has
        // touched it yet.
        Settings s = settings();
        // A zero or negative amount is never shown, even though the server already filters such
        // hits.
        if (!s.enabled || packet.amount <= 0.0F || !HoryzenClientConfig.damageNumbers()) return;

        Style style = style(packet.kind);
        if (style.small && !s.show_damage_over_time) return;
        if (packet.kind == DamageNumbers.Kind.ALLY && !s.show_ally_damage) return;

        // Format first, then add the "!". A crit of 12.4 reads "12!".
        String value = format(packet.amount);
        if (packet.kind == DamageNumbers.Kind.CRIT) value += "!";
        String text = packet.label.isEmpty() ? value : packet.label + " " + value;

        // A wide mob spreads the numbers out a little, so a string of hits on one
        // side of him does not read as a single smudge.
        double spread = Math.max(0.3, packet.width * 0.6);
        // For a mob 0.6 wide, push = 0.55. The renderer pulls the number up to this far toward the
        // camera, but never more than half the distance.
        double push = packet.width * 0.5F + 0.25;
        FloatingNumber number = new FloatingNumber(
                Component.m_237113_(text).m_7532_(), style,
                packet.x + (RANDOM.m_188500_() - 0.5) * spread,
                packet.y + 0.15 + RANDOM.m_188500_() * 0.25,
                packet.z + (RANDOM.m_188500_() - 0.5) * spread, (float) push);

        // A small sideways drift for variety, and an upward launch. Criticals fly
        // higher; the over-time numbers barely leave the wound.
        number.vx = (RANDOM.m_188500_() - 0.5) * 0.05;
        number.vz = (RANDOM.m_188500_() - 0.5) * 0.05;
        // Every style gets the same launch speed. Style.lifeTicks only decides how long the number
        // lives.
        number.vy = style.small ? 0.05 : packet.kind == DamageNumbers.Kind.CRIT ? 0.13 : 0.10;

        // Once there are more than MAX_ACTIVE, the oldest entries are dropped. Newer hits always
        // survive.
        ACTIVE.addLast(number);
        while (ACTIVE.size() > MAX_ACTIVE) ACTIVE.pollFirst();
    }

    /** 12.4 reads "12"; 4.5 reads "4.5"; 4.0 reads "4". From 9.95 up the number
     *  is rounded to a whole one. */
    static String format(float amount) {
        // At 9.95 and above "%.1f" would print "10.0" or more, so round to a whole number. 9.96
        // gives "10".
        if (amount >= 9.95F) return Integer.toString(Math.round(amount));
        // Locale.ROOT keeps the decimal point a '.' whatever the user's locale, so the ".0" check
        // below works.
        String one = String.format(Locale.ROOT, "%.1f", amount);
        return one.endsWith(".0") ? one.substring(0, one.length() - 2) : one;
    }

    // ── simulation ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Once per tick, at the end phase. An empty queue costs nothing.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        if (Minecraft.m_91087_().m_91104_()) return; // a paused game freezes these too

        Iterator<FloatingNumber> it = ACTIVE.iterator();
        while (it.hasNext()) {
            FloatingNumber n = it.next();
            // Save the old position before moving, so the renderer can interpolate between the two
            // by the partial tick.
            n.prevX = n.x;
            n.prevY = n.y;
            n.prevZ = n.z;
            n.x += n.vx;
            n.y += n.vy;
            n.z += n.vz;
            // Bleed off the sideways drift and settle; the float itself decelerates.
            n.vx *= 0.88;
            n.vz *= 0.88;
            // Vertical speed decays faster than sideways drift. A launch of 0.10 falls to about
            // 0.0137 after 10 ticks, so the rise levels off.
            n.vy *= 0.82;
            // Age is counted after moving, so a 20-tick style is removed on its 20th tick.
            if (++n.age >= n.style.lifeTicks) it.remove();
        }
    }

    // ── drawing ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn after particles so numbers show above hit particles. Only this one stage draws, so
        // each number is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, such as on the title screen, there is nothing to draw against.
        if (mc.f_91073_ == null) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partial = event.getPartialTick();
        float confScale = settings().scale;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Font font = mc.f_91062_;

        for (FloatingNumber n : ACTIVE) {
            double x = Mth.m_14139_(partial, n.prevX, n.x);
            double y = Mth.m_14139_(partial, n.prevY, n.y);
            double z = Mth.m_14139_(partial, n.prevZ, n.z);

            double dx = cam.f_82479_ - x;
            double dy = cam.f_82480_ - y;
            double dz = cam.f_82481_ - z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Under 0.3 blocks the pull and billboard maths break down. Dividing by a near-zero
            // distance below would blow up.
            if (dist > MAX_RENDER_DISTANCE || dist < 0.3) continue; // too far, or too close to place

            // Pulled toward the camera so they are not hidden inside the mob's body.
            double pull = Math.min(n.push, dist * 0.5) / dist;
            x += dx * pull;
            y += dy * pull;
            z += dz * pull;

            float age = n.age + partial;
            int life = n.style.lifeTicks;
            // Example for life 20: at age 15, (20-15)/8 = 0.625. Before age 12, alpha stays 1.
            float alpha = age > life - FADE_TICKS ? Mth.m_14036_((life - age) / FADE_TICKS, 0.0F, 1.0F) : 1.0F;
            if (alpha <= 0.03F) continue;

            // A quick overshoot on the way in reads as a pop rather than a dot
            // sliding out from under the sword.
            float pop = age < 3.0F ? 1.0F + (3.0F - age) / 3.0F * 0.6F : 1.0F;
            // Far away, grow a touch so a distant number is still legible without
            // ever shrinking to nothing up close.
            float growth = 1.0F + (float) Math.max(0.0, dist - 6.0) * 0.05F;
            float s = 0.025F * n.style.scale * confScale * pop * growth;

            pose.m_85836_();
            pose.m_85837_(x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_);
            pose.m_252781_(camera.m_253121_()); // billboard: always facing you
            // The negative Y flips the font's downward y axis to point up in the world.
            pose.m_85841_(-s, -s, s);           // negative X so the text is not mirrored

            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Alpha is clamped to at least 8 so the glyph colour is never sent fully transparent.
            int a = Mth.m_14045_((int) (alpha * 255.0F), 8, 255) << 24;
            float halfWidth = font.m_92724_(n.text) / 2.0F;
            // Centring on half the text width keeps the number over its spawn point.
            font.m_168645_(n.text, -halfWidth, 0.0F, a | n.style.rgb, a | n.style.outline,
                    matrix, buffers, 0xF000F0); // full brightness — a number should never be dark

            pose.m_85849_();
        }
        // Flush once after the loop so every number's glyphs are drawn this frame.
        buffers.m_109911_();
    }

    /**
     * Numbers from the last world would otherwise float on in the next one.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
    }

    // ── commands ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("damagenumbers")
                .executes(ctx -> setEnabled(ctx.getSource(), !settings().enabled))
                .then(Commands.m_82127_("on").executes(ctx -> setEnabled(ctx.getSource(), true)))
                .then(Commands.m_82127_("off").executes(ctx -> setEnabled(ctx.getSource(), false)))
                .then(Commands.m_82127_("dot").executes(ctx -> {
                    Settings s = settings();
                    s.show_damage_over_time = !s.show_damage_over_time;
                    save(s);
                    feedback(ctx.getSource(), "Damage over time numbers " + (s.show_damage_over_time ? "on" : "off"));
                    return 1;
                }))
                .then(Commands.m_82127_("scale")
                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0.5F, 3.0F))
                                .executes(ctx -> {
                                    Settings s = settings();
                                    s.scale = FloatArgumentType.getFloat(ctx, "value");
                                    save(s);
                                    feedback(ctx.getSource(), "Damage number scale " + s.scale);
                                    return 1;
                                }))));
    }

    private static int setEnabled(CommandSourceStack source, boolean enabled) {
        Settings s = settings();
        s.enabled = enabled;
        save(s);
        // Switching off also clears numbers already in the air, so they vanish at once.
        if (!enabled) ACTIVE.clear();
        feedback(source, "Damage numbers " + (enabled ? "on" : "off"));
        return 1;
    }

    private static void feedback(CommandSourceStack source, String text) {
        source.m_288197_(() -> Component.m_237113_(text), false);
    }

    // ── config ─────────────────────────────────────────────────────────────

    private static Settings settings() {
        if (settings == null) settings = load();
        return settings;
    }

    /**
     * A missing file, an unreadable file or a JSON null all give defaults. Keys missing from the
     * JSON keep their field defaults.
     */
    private static Settings load() {
        Settings loaded = new Settings();
        try {
            if (Files.exists(PATH)) {
                try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
                    Settings parsed = GSON.fromJson(reader, Settings.class);
                    if (parsed != null) loaded = parsed;
                }
            }
        } catch (Exception e) {
            // A bad hand-edit must never stop the client loading; fall back to
            // defaults and say so.
            Horyzencore.LOGGER.warn("Could not read {}, using defaults", PATH, e);
        }
        // Clamp whatever the file said, including nonsense. NaN in particular
        // would slip past both comparisons, so catch it explicitly.
        loaded.scale = Mth.m_14036_(Float.isFinite(loaded.scale) ? loaded.scale : 1.0F, 0.5F, 3.0F);
        // Saving here creates the file on first use and writes the clamped scale back.
        save(loaded);
        return loaded;
    }

    /**
     * Failures are only logged. The in-memory settings stay in effect for this session.
     */
    private static void save(Settings value) {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (Exception e) {
            Horyzencore.LOGGER.warn("Could not save {}", PATH, e);
        }
    }

    /** The client-side settings stored in the JSON file. */
    private static final class Settings {
        boolean enabled = true;
        float scale = 1.0F;
        boolean show_damage_over_time = true;
        /** Hits dealt by the viewer's pets, drawn smaller. */
        boolean show_ally_damage = true;
    }
}
