/*
 * Registers a stats key and draws an animated coin counter on the client. The mod-bus handler
 * creates and registers OPEN_STATS_KEY, while initClient must be called separately to put a
 * ClientForgeEvents instance on the Forge bus. On that bus, each client tick opens StatsScreen on
 * a key press, and each post-GUI render draws the coin box. The instance keeps the last coin count
 * and the animation start times between frames, so a change in coins starts a 400 ms pop of the
 * box and a 1200 ms floating delta above it.
 */
package me.odin.horyzencore.origin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.stats.StatsScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)

public class HoryzenStatsSystemClient {

    /**
     * Null until onRegisterKeys runs; the tick handler checks for null, so ticks before
     * registration skip the key.
     */
    public static KeyMapping OPEN_STATS_KEY;

    public static void initClient() {
        MinecraftForge.EVENT_BUS.register(new ClientForgeEvents());
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        OPEN_STATS_KEY = new KeyMapping(
                "key.horyzencore.open_stats",
                InputConstants.Type.KEYSYM,
                72, // H
                "key.categories.horyzencore"
        );

        event.register(OPEN_STATS_KEY);
    }

    /**
     * Handlers here are instance methods because initClient registers an object; the fields below
     * live as long as that one instance.
     */
    public static class ClientForgeEvents {

        /**
         * -1 means no count has been seen yet, so the first frame records the count without
         * counting it as a change.
         */
        private int lastCoins = -1;

        /**
         * 0 means no pop has happened; the render check needs a positive start time before
         * scaling.
         */
        private long popStartTime = 0;
        private static final long POP_DURATION = 400;

        private int floatingDelta = 0;
        private long floatStartTime = 0;
        private static final long FLOAT_DURATION = 1200;

        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            if (OPEN_STATS_KEY != null && OPEN_STATS_KEY.m_90859_()) {
                // Skips opening when a StatsScreen is already shown, so a press while it is open
                // does not replace it with a new instance.
                if (!(mc.f_91080_ instanceof StatsScreen)) {
                    mc.m_91152_(new StatsScreen());
                }
            }
        }

        @SubscribeEvent
        public void onRenderGui(RenderGuiEvent.Post event) {

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            // Hides the coin box when the HUD is hidden or the "Coin counter" setting is off.
            if (mc.f_91066_.f_92062_ || !HoryzenClientConfig.coinHud()) return;

            GuiGraphics g = event.getGuiGraphics();

            int coins = HoryzenStatsSystem.getStats(mc.f_91074_).getCoins();

            long time = System.currentTimeMillis();

            // ---- Coin Change Detection ----

            if (lastCoins >= 0 && coins != lastCoins) {
                // Example: lastCoins 40 and coins 55 give floatingDelta 15 and restart both
                // animations at the same millisecond. A second change mid-animation restarts them
                // again.
                floatingDelta = coins - lastCoins;
                floatStartTime = time;
                popStartTime = time;
            }

            // Updated on every frame, even without a change, so each change is detected on exactly
            // one frame.
            lastCoins = coins;

            // ---- Coin UI Layout ----

            int paddingX = 6;
            int boxH = 13;

            String text = String.valueOf(coins);
            int textWidth = mc.f_91062_.m_92895_(text);
            int boxW = textWidth + paddingX * 2;

            // The box's right and bottom edges sit 3 pixels in from the two sizes read from
            // m_91268_(), so a longer number grows the box leftwards.
            int x = mc.m_91268_().m_85445_() - boxW - 3;
            int y = mc.m_91268_().m_85446_() - boxH - 3;

            // ---- Pop Animation ----

            float scale = 1.0f;
            long popElapsed = time - popStartTime;

            if (popStartTime > 0 && popElapsed < POP_DURATION) {

                // Example: 200 ms in gives t 0.5 and sin(pi/2) = 1, so the scale is 1.25; at 0 ms
                // and at 400 ms it is 1.
                float t = popElapsed / (float) POP_DURATION;

                // smooth bounce: 1 -> 1.25 -> 1
                scale = 1.0f + 0.25f * (float)Math.sin(t * Math.PI);
            }

            int coinColor = 0xFFE7B452;
            // (13 - 8) / 2 is 2 in integer division, centring text 8 units tall in the 13-unit
            // box.
            int textY = y + (boxH - 8) / 2;

            // The scale equals exactly 1.0 whenever no pop is running, so that path draws the same
            // box without touching the pose.
            if (scale != 1.0f) {

                PoseStack pose = g.m_280168_();

                float cx = x + boxW / 2f;
                float cy = y + boxH / 2f;

                // Translating to the box centre, scaling, then translating back makes the pop grow
                // around the centre rather than the screen origin.
                pose.m_85836_();
                pose.m_252880_(cx, cy, 0);
                pose.m_85841_(scale, scale, 1f);
                pose.m_252880_(-cx, -cy, 0);

                g.m_280509_(x, y, x + boxW, y + boxH, 0x80080808);
                g.m_280137_(mc.f_91062_, text, x + boxW / 2, textY, coinColor);

                pose.m_85849_();
            } else {

                g.m_280509_(x, y, x + boxW, y + boxH, 0x80080808);
                g.m_280137_(mc.f_91062_, text, x + boxW / 2, textY, coinColor);
            }

            // ---- Floating +/- Animation ----

            long floatElapsed = time - floatStartTime;

            if (floatStartTime > 0 && floatElapsed < FLOAT_DURATION && floatingDelta != 0) {

                float t = floatElapsed / (float) FLOAT_DURATION;

                // Smooth fade envelope: quick in, slower fade out
                int alpha;
                if (t < 0.15f) {
                    // Example: at t 0.075 (90 ms) alpha is 127; from t 0.15 to 0.65 it stays 255;
                    // at t 0.825 it is back to 127.
                    alpha = (int)(255 * (t / 0.15f));     // fade in
                } else if (t < 0.65f) {
                    alpha = 255;                          // mostly visible
                } else {
                    alpha = (int)(255 * (1f - (t - 0.65f) / 0.35f)); // fade out
                }

                // The clamp keeps alpha within one byte before it is shifted into the top 8 bits.
                alpha = Math.max(0, Math.min(255, alpha));

                float offsetY = t * 18f;
                // Positive deltas get an explicit plus; negative ones already carry their minus
                // from the number conversion.
                String deltaStr = (floatingDelta > 0 ? "+" : "") + floatingDelta;

                // Only the top byte varies, so the colour stays fixed while the transparency
                // follows the envelope.
                int finalColor = (alpha << 24) | 0x00E7C66A;

                int deltaX = x + boxW / 2 - mc.f_91062_.m_92895_(deltaStr) / 2;
                // Starts 4 pixels above the box and rises up to 18 more over the animation.
                int deltaY = (int)(y - 4 - offsetY);

                PoseStack pose = g.m_280168_();
                pose.m_85836_();

                // Shrinks from 1.0 to 0.8 over the animation, pivoting on the text's centre so it
                // stays horizontally aligned with the box.
                float fScale = 1.0f - 0.2f * t;
                float fcx = deltaX + mc.f_91062_.m_92895_(deltaStr) / 2f;
                float fcy = deltaY + 4;

                pose.m_252880_(fcx, fcy, 0);
                pose.m_85841_(fScale, fScale, 1f);
                pose.m_252880_(-fcx, -fcy, 0);

                g.m_280056_(mc.f_91062_, deltaStr, deltaX, deltaY, finalColor, false);

                pose.m_85849_();
            }
        }
    }
}
