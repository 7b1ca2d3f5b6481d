/*
 * Plays server-sent discovery notices on the HUD one at a time, each through a timed fade. The
 * packet handler calls accept, which decodes the subject and appends a toast to a bounded deque
 * under a lock. Each GUI render frame, onRenderGui takes the next toast once the current one
 * expires, works out its opacity and line width from wall-clock time, and draws a header, the
 * subject, an accent line with a diamond, and an optional reward line. onLogout empties the queue
 * and drops the playing toast.
 */
package me.odin.horyzencore.discovery;

import java.util.ArrayDeque;

import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side discovery toast queue. Each toast is a short cinematic HUD notice
 * that fades in, holds, and fades out. Multiple discoveries queue up and play
 * in order rather than stacking.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiscoveryToastOverlay {

    private static final long FADE_IN_MS = 600L;
    private static final long HOLD_MS = 2800L;
    private static final long FADE_OUT_MS = 900L;
    /**
     * Each toast runs 600 + 2800 + 900 = 4300 ms in total.
     */
    private static final long TOTAL_MS = FADE_IN_MS + HOLD_MS + FADE_OUT_MS;
    /**
     * Cap on queued toasts so the queue can't grow without bound.
     * Anything past this is dropped.
     */
    private static final int MAX_QUEUED = 8;

    /**
     * Holds the subject already decoded, so rendering never parses JSON.
     */
    private record Toast(Component subject, int coins, DiscoveryToastS2CPacket.Kind kind, String detail) {}

    private static final ArrayDeque<Toast> QUEUE = new ArrayDeque<>();
    /**
     * current and currentStart are used only by the render and logout handlers and are never
     * locked.
     */
    private static Toast current;
    private static long currentStart;

    private DiscoveryToastOverlay() {
    }

    /**
     * Queue a toast. The render code polls {@code QUEUE} in onRenderGui, so
     * every access is synchronized.
     */
    public static void accept(DiscoveryToastS2CPacket msg) {
        // The setting is checked only here, so toasts queued before it is switched off still play.
        if (!HoryzenClientConfig.discoveryBanners()) {
            return;
        }
        Component subject;
        // Malformed JSON, or a parse that yields null, falls back to the literal "Unknown" instead
        // of dropping the toast.
        try {
            subject = Component.Serializer.m_130701_(msg.subjectJson);
        } catch (Exception e) {
            subject = null;
        }
        if (subject == null) {
            subject = Component.m_237113_("Unknown");
        }
        synchronized (QUEUE) {
            if (QUEUE.size() >= MAX_QUEUED) {
                return;
            }
            QUEUE.addLast(new Toast(subject, msg.coins, msg.kind, msg.detail));
        }
    }

    /**
     * Clear toasts still playing across a world/server switch so one never
     * bleeds into the next session.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
        // Also stops the toast that is playing, not just the ones waiting.
        current = null;
    }

    private static String header(DiscoveryToastS2CPacket.Kind kind) {
        // No default branch, so a new Kind needs its own case here.
        return switch (kind) {
            case BIOME -> "REGION DISCOVERED";
            case BOSS -> "GREAT ENEMY SIGHTED";
            case CREATURE -> "NEW CREATURE RECORDED";
            case MILESTONE -> "MILESTONE REACHED";
            case QUEST -> "QUEST COMPLETED";
            case LEVEL_UP -> "SKILL LEVEL GAINED";
        };
    }

    private static int accent(DiscoveryToastS2CPacket.Kind kind) {
        return switch (kind) {
            case BOSS -> 0xB9483B;        // crimson
            case CREATURE -> 0x9C86B8;    // mauve
            case LEVEL_UP -> 0x8AABC9;    // steel blue
            // BIOME, MILESTONE and QUEST all land on gold.
            default -> 0xC8A862;          // gold
        };
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // This returns before any timing check, but the clock keeps running, so a toast that is
        // playing can expire unseen during these frames.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        long now = System.currentTimeMillis();
        // Uses > rather than >=, so the toast is still current when elapsed equals exactly 4300.
        if (current != null && now - currentStart > TOTAL_MS) {
            current = null;
        }
        if (current == null) {
            synchronized (QUEUE) {
                current = QUEUE.pollFirst();
            }
            if (current == null) return;
            // The next toast starts on the same frame the previous one expired, with no gap.
            currentStart = now;
        }

        long elapsed = now - currentStart;
        float alpha;
        float slide; // 0..1 accent line extent during fade-in
        if (elapsed < FADE_IN_MS) {
            float t = elapsed / (float) FADE_IN_MS;
            alpha = t;
            // Ease-out curve: at t = 0.5 the line is already at 0.75 of full width.
            slide = 1f - (1f - t) * (1f - t);
        } else if (elapsed < FADE_IN_MS + HOLD_MS) {
            alpha = 1f;
            slide = 1f;
        } else {
            // For example, elapsed 3850 gives 1 - 450/900 = 0.5.
            alpha = 1f - ((elapsed - FADE_IN_MS - HOLD_MS) / (float) FADE_OUT_MS);
            slide = 1f;
        }
        alpha = Math.max(0f, Math.min(1f, alpha));
        // Near-invisible frames are skipped, but the toast stays current until TOTAL_MS.
        if (alpha <= 0.03f) return;

        Toast t = current;
        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();
        int cx = screenW / 2;
        int y = (int) (screenH * 0.22f);

        // Biome and boss names get the heroic scale; the rest sit a notch smaller.
        boolean heroic = t.kind() == DiscoveryToastS2CPacket.Kind.BIOME
                || t.kind() == DiscoveryToastS2CPacket.Kind.BOSS;
        float nameScale = heroic ? 2.0f : 1.0f;
        Component subject = EldenUI.serif(t.subject().getString());
        int nameW = (int) (font.m_92852_(subject) * nameScale);
        // Sets a 90 px minimum; a 100 px name at scale 2 gives nameW 200 and a half-width of 150.
        int halfWidth = Math.max(90, nameW / 2 + 50);
        int accent = accent(t.kind());
        // The line sits 33 px below y for heroic names and 24 px for the rest.
        int lineY = y + 12 + (int) (9 * nameScale) + 3;
        // The shadow runs 30 px past the accent line on each side, with opacity up to 160 of 255.
        EldenUI.shadowBand(g, cx, y - 6, lineY + 16, halfWidth + 30, (int) (160 * alpha));

        Component header = Component.m_237113_(header(t.kind()));
        EldenUI.scaledCentered(g, font, header, cx, y, 0.75f,
                EldenUI.alpha(EldenUI.withAlpha(0xFFA0957F, 255), alpha), false);
        EldenUI.scaledCentered(g, font, subject, cx, y + 12, nameScale, EldenUI.alpha(0xFFF5EEDC, alpha), true);

        // Accent hairline grows out from the centre as the toast arrives.
        int half = (int) (halfWidth * slide);
        EldenUI.fadeLine(g, cx - half, cx + half, lineY,
                EldenUI.withAlpha(accent, (int) (220 * alpha)));
        EldenUI.diamond(g, cx, lineY, 2, EldenUI.alpha(EldenUI.withAlpha(accent, 255), alpha));

        StringBuilder detail = new StringBuilder();
        // A zero coin reward is left out; when there are both coins and detail text, they are
        // joined by three spaces, as in "+25 Coins   text".
        if (t.coins() > 0) {
            detail.append('+').append(t.coins()).append(" Coins");
        }
        if (!t.detail().isEmpty()) {
            if (!detail.isEmpty()) detail.append("   ");
            detail.append(t.detail());
        }
        if (!detail.isEmpty()) {
            EldenUI.scaledCentered(g, font, Component.m_237113_(detail.toString()), cx, lineY + 6, 0.75f,
                    EldenUI.alpha(0xFFC8A862, alpha), false);
        }
    }
}
