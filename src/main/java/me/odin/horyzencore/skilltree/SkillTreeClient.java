package me.odin.horyzencore.skilltree;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side cache and input for the skill tree: the latest progress push
 * (its change time drives the fading HUD), the tree received with
 * {@link SkillPackets.OpenS2C}, and the keybind that asks the server to open it.
 */
@OnlyIn(Dist.CLIENT)
public final class SkillTreeClient {

    /**
     * Skill-tree key, remappable in the controls screen.
     */
    public static KeyMapping openKey;

    /**
     * Latest progress push (HUD reads it every frame).
     */
    static SkillPackets.State state;
    /**
     * The tree last opened on this client.
     */
    static SkillTree tree;
    /** starting class id on this client (lowercase, may be empty) */
    static String classId = "";
    /**
     * Per-node rank allocation, replaced whenever a state push carries ranks.
     */
    static final Map<String, Integer> RANKS = new HashMap<>();

    /**
     * One-shot guard for the startup keybind fixups, run from the client tick.
     */
    private static boolean advancementsKeyChecked;

    /**
     * Last change time of either XP or level — the HUD hides after a few seconds of quiet.
     */
    private static long lastChange;
    private static long lastXp = -1L;
    private static int lastLevel = -1;

    private static final long HUD_VISIBLE_MS = 6_000L;
    private static final long HUD_FADE_MS = 800L;

    private SkillTreeClient() {
    }

    public static void init() {
        SkillPackets.StateS2C.clientHandler = msg -> accept(msg.state);
        SkillPackets.OpenS2C.clientHandler = msg -> {
            tree = msg.tree;
            // Lowercased so isStartFor matches the stored lowercase start classes.
            classId = msg.classId.toLowerCase(Locale.ROOT);
            accept(msg.state);
            // The tree and class must be set before the screen is created, since the screen reads
            // these statics.
            Minecraft.m_91087_().m_91152_(new SkillTreeScreen());
        };
    }

    private static void accept(SkillPackets.State incoming) {
        // The first state after login only seeds lastXp and lastLevel, so joining does not flash
        // the HUD.
        if (state != null && (incoming.xp() != lastXp || incoming.level() != lastLevel)) {
            lastChange = System.currentTimeMillis();
        }
        lastXp = incoming.xp();
        lastLevel = incoming.level();
        state = incoming;

        // A state without ranks leaves the cached allocation untouched.
        if (incoming.ranks() != null) {
            RANKS.clear();
            RANKS.putAll(incoming.ranks());
        }
    }

    // ─── input ────────────────────────────────────────────────────────────

    @Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {

        private ModEvents() {
        }

        // default key: L
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            openKey = new KeyMapping("key.horyzencore.open_skills", InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_L, "key.categories.horyzencore");
            event.register(openKey);
        }
    }

    @Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeEvents {

        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END || openKey == null) return;
            Minecraft mc = Minecraft.m_91087_();

            // Deferred to the first tick with options loaded, since the options are not available
            // at key registration.
            if (!advancementsKeyChecked && mc.f_91066_ != null) {
                advancementsKeyChecked = true;
                fixStartupKeybinds(mc);
            }

            // Draining every queued press in one tick; presses while another screen is open are
            // consumed and ignored.
            while (openKey.m_90859_()) {
                // only in the world with no other screen open
                if (mc.f_91074_ != null && mc.f_91080_ == null) {
                    Horyzencore.CHANNEL.sendToServer(new SkillPackets.RequestC2S(
                            SkillPackets.Request.OPEN, ""));
                }
            }
        }

        /**
         * Startup keybind fixups:
         * <ul>
         *   <li>once, migrate the skill-tree key from the old K default to L,</li>
         *   <li>unbind the advancements key when it is bound to L and conflicts
         *       with the skill-tree key.</li>
         * </ul>
         */
        private static void fixStartupKeybinds(Minecraft mc) {
            boolean changed = false;
            // The migration flag is set before checking, so the K-to-L move is attempted at most
            // once even if the key was already rebound.
            if (!HoryzenClientConfig.get(HoryzenClientConfig.SKILL_KEY_MIGRATED, true)) {
                HoryzenClientConfig.set(HoryzenClientConfig.SKILL_KEY_MIGRATED, true);
                var current = openKey.getKey();
                if (current.m_84868_() == InputConstants.Type.KEYSYM
                        && current.m_84873_() == GLFW.GLFW_KEY_K
                        && openKey.getKeyModifier() == KeyModifier.NONE) {
                    openKey.m_90848_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_L));
                    changed = true;
                    Horyzencore.LOGGER.info("[HoryzenCore] Moved skill tree key from K to L");
                }
            }

            var advancements = mc.f_91066_.f_92055_;
            // Only acts when the skill key is bound and actually conflicts, and only if the
            // advancements key is plain L.
            if (advancements != null && !openKey.m_90862_() && openKey.m_90850_(advancements)) {
                var key = advancements.getKey();
                if (key.m_84868_() == InputConstants.Type.KEYSYM
                        && key.m_84873_() == GLFW.GLFW_KEY_L) {
                    advancements.m_90848_(InputConstants.f_84822_);
                    changed = true;
                    Horyzencore.LOGGER.info(
                            "[HoryzenCore] Unbound vanilla Advancements key (L is used for the skill tree)");
                }
            }

            if (changed) {
                // Rebuilding the key lookup table and saving options makes the rebinding take
                // effect and persist.
                KeyMapping.m_90854_();
                mc.f_91066_.m_92169_();
            }
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
            state = null;
            tree = null;
            classId = "";
            RANKS.clear();
            // Resetting the sentinels makes the next login's first state count as the initial one
            // again.
            lastXp = -1L;
            lastLevel = -1;
        }

        /**
         * Fading HUD bar, bottom-right: "SKILL LEVEL n", the unspent point count,
         * and a slim XP bar.
         */
        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post e) {
            Minecraft mc = Minecraft.m_91087_();
            SkillPackets.State s = state;
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || s == null) return;
            if (mc.f_91080_ != null || !HoryzenClientConfig.skillHud()) return;

            long since = System.currentTimeMillis() - lastChange;
            // Visible for 6000 ms, then fades linearly over 800 ms; e.g. 6400 ms since change
            // gives alpha 0.5.
            if (since > HUD_VISIBLE_MS + HUD_FADE_MS) return;
            float alpha = since <= HUD_VISIBLE_MS ? 1f
                    : 1f - (since - HUD_VISIBLE_MS) / (float) HUD_FADE_MS;
            int a = (int) (Math.max(0f, alpha) * 255);
            // Nearly invisible frames are skipped entirely.
            if (a < 10) return;

            GuiGraphics g = e.getGuiGraphics();
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();

            final int W = 90;
            int x = sw - W - 3;
            int y = sh - 16 - 14;

            boolean max = s.level() >= s.maxLevel();
            // At max level or with a non-positive threshold the bar shows full, which also avoids
            // dividing by zero.
            float frac = max || s.xpNext() <= 0 ? 1f
                    : Math.min(1f, (float) s.xp() / s.xpNext());

            String label = "SKILL LEVEL " + s.level();
            String pts = s.points() > 0
                    ? (s.points() + (s.points() == 1 ? " point" : " points")) : "";

            EldenUI.hGradient(g, x - 30, y - 2, x + W + 3, y + 13, 0, (a * 3 / 5) << 24);
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(x, y, 0);
            pose.m_85841_(0.66f, 0.66f, 1f);
            g.m_280056_(mc.f_91062_, label, 0, 0, EldenUI.alpha(0xFFE4DAC2, a / 255f), false);
            if (!pts.isEmpty()) {
                int pw = mc.f_91062_.m_92895_(pts);
                // Drawn inside the 0.66 scale, so the right edge W is divided by 0.66 to
                // right-align the points text with the bar.
                g.m_280056_(mc.f_91062_, pts, (int) (W / 0.66f) - pw, 0,
                        EldenUI.alpha(0xFFEACF8E, a / 255f), false);
            }
            pose.m_85849_();

            g.m_280509_(x - 1, y + 7, x + W + 1, y + 11, (a << 24) | 0x050403);
            g.m_280509_(x, y + 8, x + W, y + 10, (a << 24) | 0x15120D);
            int fill = (int) (W * frac);
            if (fill > 0) {
                g.m_280509_(x, y + 8, x + fill, y + 10, (a << 24) | (max ? 0xEACF8E : 0xB0965A));
                g.m_280509_(x, y + 8, x + fill, y + 9, ((a * 2 / 5) << 24) | 0xF5EEDC);
            }
        }
    }
}
