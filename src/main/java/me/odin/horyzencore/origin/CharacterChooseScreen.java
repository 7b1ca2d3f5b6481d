/*
 * Shows a class picker panel and records the player's choice. The constructor loads the class
 * list. m_7856_ derives uiScale, the panel origin (px, py) and the three hitboxes, and every later
 * draw and click depends on those values, so it must run before any rendering or input. Arrows,
 * keys and clicks call navigate, which moves selectedIndex and starts a slide. m_88315_ then draws
 * the outgoing and incoming cards, each with an equipment column, a model preview and attribute
 * bars. doConfirm marks the class as chosen locally and sends its id to the server, and m_86600_
 * closes the screen once the confirm flash has faded.
 */
package me.odin.horyzencore.origin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * Class selection screen.
 *
 * All layout values are expressed in "base" pixels at 500×282 and are
 * converted to screen pixels with scale() / px() / py() using uiScale.
 */
@OnlyIn(Dist.CLIENT)
public class CharacterChooseScreen extends Screen {

    // ── Base resolution ───────────────────────────────────────────────────
    private static final int BASE_W = 500;
    /**
     * Every layout number below is in these base units, so at uiScale 1 the panel is exactly
     * 500×282 screen pixels.
     */
    private static final int BASE_H = 282;

    // ── Column layout (base px) ───────────────────────────────────────────
    private static final int LCOL_X = 12;
    /**
     * Taken together, the left column spans base x 12–160, the centre column 168–332 and the right
     * column 340–488, with card content between base y 25 and 234.
     */
    private static final int LCOL_W = 148;
    private static final int RCOL_W = 148;
    private static final int RCOL_X = 340;
    private static final int CTR_X  = 168;
    private static final int CTR_W  = 164;
    private static final int CTOP   = 25;
    private static final int CBOT   = 234;

    // ── Panel absolute position + uniform scale ───────────────────────────
    private int px, py;
    /**
     * Scaled panel size, equal to BASE_W and BASE_H times uiScale, rounded.
     */
    private int panelW, panelH;
    /**
     * Should the screen open? True only when the player exists and has NOT yet chosen a class.
     */
    public static boolean shouldOpen() {
        // Reads f_91074_ from Minecraft.m_91087_(). With no player it returns false, so both the
        // opening check and the close guards treat a missing player as "nothing to choose".
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return false;
        return !HoryzenStatsSystem.getStats(p).isClassChosen();
    }

    /**
     * Stays between 0.66 and 1 once m_7856_ has run. The initial 1 only applies before that.
     */
    private float uiScale = 1f;

    /**
     * After reloadClasses this list is never empty, because a fallback entry is added when parsing
     * yields nothing.
     */
    private final List<OriginClassSystem.CharacterClassData> classes = new ArrayList<>();
    private int selectedIndex = 0;

    // ── Transition state ──────────────────────────────────────────────────
    private boolean transitioning = false;
    /**
     * slideDir is the sign of the last navigate step (+1 or -1) and sets which way the two cards
     * move.
     */
    private int fromIndex = 0, toIndex = 0, slideDir = 1;
    /**
     * Time the current slide started. The slide is complete SLIDE_MS later.
     */
    private long slideStartMs = 0;
    private static final long SLIDE_MS = 300;

    // ── Per-stat bar animation ────────────────────────────────────────────
    // Each stat fills independently, staggered, each with its own inner shimmer.
    private static final int  NUM_STATS   = 7;
    private static final long BAR_FILL_MS = 480;
    private static final long STAGGER_MS  = 55;
    /**
     * Stays 0 until the constructor's reloadClasses sets it, and the bar animation is skipped
     * while it is 0.
     */
    private long statAnimStartMs = 0;

    // ── Confirm burst ─────────────────────────────────────────────────────
    private long  confirmMs    = -1;
    private float confirmFlash = 0;   // set to 1 on click, then fades

    // ── Left column stat scroll ───────────────────────────────────────────
    private int leftScrollY   = 0;
    /**
     * Recomputed every frame by the active card from the stats height minus the space left under
     * the equipment rows.
     */
    private int leftScrollMax = 0;

    // ═════════════════════════════════════════════════════════════════════
    //  Burst particles — fixed ring buffer, no per-frame allocation
    // ═════════════════════════════════════════════════════════════════════
    private static final int BURST_MAX = 48;
    /**
     * A birth time of 0 marks a slot that has never been filled, and drawParticles skips such
     * slots.
     */
    private final long[]  burstBirth = new long [BURST_MAX];
    private final float[] burstOX    = new float[BURST_MAX];
    private final float[] burstOY    = new float[BURST_MAX];
    private final float[] burstAngle = new float[BURST_MAX];
    private final float[] burstSpeed = new float[BURST_MAX];
    private final long[]  burstLife  = new long [BURST_MAX];
    private final int[]   burstRgb   = new int  [BURST_MAX];
    private int burstHead = 0;

    /** Spawn `count` rays at a screen-space origin. speedScale boosts velocity. */
    private void spawnBurst(float ox, float oy, int count, float speedScale) {
        // All rays in one call share the same birth time and origin. Only their angle, speed,
        // lifetime and colour vary.
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            int slot = burstHead % BURST_MAX;
            burstBirth[slot] = now;
            burstOX   [slot] = ox;
            burstOY   [slot] = oy;
            burstAngle[slot] = (float)(Math.random() * Math.PI * 2);
            // Base speed runs from 0.6 to 2.4, so a navigate burst (scale 1.0) moves at up to 2.4
            // and a confirm burst (scale 2.2) at up to about 5.3.
            burstSpeed[slot] = (float)(0.6 + Math.random() * 1.8) * speedScale;
            burstLife [slot] = (long)(500 + Math.random() * 400);  // 500–900 ms
            // colour: mostly warm gold, occasional lighter/whiter
            double r = Math.random();
            burstRgb[slot] = r < 0.45 ? 0xF0C870   // warm gold
                           : r < 0.70 ? 0xFFE8A0   // pale yellow
                           : r < 0.88 ? 0xC07828   // amber
                           :            0xD49030;  // orange-gold
            // Only ever increases. The modulo above turns it into the slot index.
            burstHead++;
        }
    }

    /** Draw ALL three layers: ambient embers + floating stars + click burst rays. */
    private void drawParticles(GuiGraphics g) {
        // Embers and stars keep no state: their position and alpha are pure functions of the
        // current time and the loop index, so they cost no per-frame allocation.
        long now = System.currentTimeMillis();

        // ── Ambient embers (drift) ────────────────────────────────────────
        for (int i = 0; i < 30; i++) {
            // Each index gets its own phase. (sin + 1) × 0.5 maps to 0–1, so an ember sweeps
            // between px + scale(8) and px + panelW − scale(8) over a period of about 25 s
            // horizontally and 38 s vertically.
            double seed = i * 7.31;
            int ppx = px + scale(8) + (int)((Math.sin(now/4000.0 + seed) + 1) * 0.5 * (panelW - scale(16)));
            int ppy = py + scale(6) + (int)((Math.cos(now/6000.0 + seed*0.7) + 1) * 0.5 * (panelH - scale(12)));
            // Alpha runs from 5 to 40, which keeps the embers faint against the panel.
            int al = 5 + (int)(Math.abs(Math.sin(now/2200.0 + seed)) * 35);
            int col;
            switch (i % 4) {
                case 0: col = (al<<24) | 0xF0C870; break;  // gold
                case 1: col = (al<<24) | 0xC07828; break;  // amber
                case 2: col = (al<<24) | 0x906020; break;  // dim bronze
                default:col = (al<<24) | 0xD49030; break;  // orange-gold
            }
            // Embers 0, 10 and 20 are drawn 2×2, and the rest are 1×1.
            int ps = (i%10==0) ? 2 : 1;
            g.m_280509_(ppx, ppy, ppx+ps, ppy+ps, col);
        }

        // ── Floating stars (twinkle) ─────────────────────────────────────
        for (int i = 0; i < 18; i++) {
            double seed = i * 4.77 + 2.3;
            int fpx = px + scale(4) + (int)((Math.sin(seed*1.3 + now/1100.0) + 1) * 0.5 * (panelW - scale(8)));
            int fpy = py + scale(4) + (int)((Math.cos(seed*0.9 + now/850.0)  + 1) * 0.5 * (panelH - scale(8)));
            // Star alpha runs from 3 to 16. Its faster time divisors than the embers' make the
            // stars flicker rather than drift.
            int fa = 3 + (int)(Math.abs(Math.sin(seed + now/560.0)) * 13);
            g.m_280509_(fpx, fpy, fpx+1, fpy+1, (fa<<24) | 0xFFE8A0);
        }

        // ── Click burst rays ──────────────────────────────────────────────
        // Each ray: dot travels outward with a slight quadratic curve.
        // A trailing pixel (same direction, lower alpha) gives elongation.
        // Head alpha: fades in over the first 25 % of life, then fades out.
        for (int i = 0; i < BURST_MAX; i++) {
            // Skips slots that have never been spawned into.
            if (burstBirth[i] == 0) continue;
            long age = now - burstBirth[i];
            // Expired rays stay in their slots until they are overwritten. They are only skipped
            // here.
            if (age > burstLife[i]) continue;

            float t     = (float) age / burstLife[i];
            // Ramps in over the first quarter of life and out linearly after that. At t = 0.1 the
            // alpha is 0.4 × 0.9 = 0.36 (79 of 220), and at t = 0.25 it is 0.75 (165).
            float alpha = Math.min(1f, t * 4f) * (1f - t);
            int   ia    = (int)(alpha * 220);
            if (ia <= 0) continue;

            // Speed is applied per 80 ms of age, so a speed-1 ray has travelled 5 px after 400 ms.
            float dist = burstSpeed[i] * age / 80f;
            int bpx = (int)(burstOX[i] + Math.cos(burstAngle[i]) * dist);
            // The quadratic term lifts the ray upward over time. At age 400 ms it subtracts 0.4 ×
            // 5² = 10 px from y.
            int bpy = (int)(burstOY[i] + Math.sin(burstAngle[i]) * dist
                            - (float)(0.4f * (age/80f) * (age/80f)));

            // head pixel — 1×1
            g.m_280509_(bpx, bpy, bpx+1, bpy+1, (ia << 24) | burstRgb[i]);

            // tail pixel (2 units behind, third alpha) — gives streak elongation
            int trailA = ia / 3;
            if (trailA > 0) {
                // The tail uses only the straight-line term at dist − 2, without the upward lift,
                // and is drawn in a fixed pale colour rather than the ray's own colour.
                int tpx = (int)(burstOX[i] + Math.cos(burstAngle[i]) * (dist - 2f));
                int tpy = (int)(burstOY[i] + Math.sin(burstAngle[i]) * (dist - 2f));
                g.m_280509_(tpx, tpy, tpx+1, tpy+1, (trailA << 24) | 0xFFFFCC);
            }
        }
    }

    /** Ambient ember emission; currently a no-op. */
    private void emitAmbientEmbers() {}

    // Horizontal shooting-star streak across the panel
    private float streakX  = -1f;   // -1 = inactive
    private float streakVX = 0f;
    /**
     * Wall-clock time after which tickStreak may start the next streak.
     */
    private long  nextStreak = 0;

    // ═════════════════════════════════════════════════════════════════════
    //  Palette — warm gold family
    // ═════════════════════════════════════════════════════════════════════

    // ── Gold / text ───────────────────────────────────────────────────────
    private static final int C_GOLD_BRIGHT = 0xFFE2C87A;
    private static final int C_GOLD        = 0xFFD0A030;
    private static final int C_GOLD_DIM    = 0xFF906020;
    private static final int C_CREAM       = 0xFFFFF4CF;
    private static final int C_TEXT        = 0xFFC8C0A0;
    private static final int C_TEXT_MID    = 0xFFB0A070;
    private static final int C_TEXT_DARK   = 0xFF8A7050;

    // ── Glass fills ───────────────────────────────────────────────────────
    private static final int C_PANEL_BG    = 0xA8050301;
    private static final int C_SEP         = 0x70A07840;
    private static final int C_SLOT_BG     = 0x5C221608;

    // ── Stat bar — warm earth tones ──────────────────────────────────────
    private static final int C_BAR_TRACK   = 0xFF0E0A05;
    private static final int C_BAR_TRACK_H = 0xFF181008;
    private static final int C_BAR_DARK    = 0xFF6A4820;
    private static final int C_BAR_MID     = 0xFF9C6E30;
    private static final int C_BAR_BRIGHT  = 0xFFD4A050;
    private static final int C_BAR_EDGE    = 0xFFEED080;
    private static final int C_BAR_GLOW    = 0xFFE2C87A;

    // ── Cached hitboxes ───────────────────────────────────────────────────
    private Hitbox leftArrow, rightArrow, confirmBtn;

    /**
     * Screen-space rectangle used both for click tests and as the drawing bounds of the buttons.
     */
    private static final class Hitbox {
        final int x, y, w, h;
        Hitbox(int x, int y, int w, int h) { this.x=x; this.y=y; this.w=w; this.h=h; }
        /**
         * Both edges are inclusive, so a box w wide accepts w + 1 pixel columns.
         */
        boolean contains(double mx, double my) { return mx>=x&&mx<=x+w&&my>=y&&my<=y+h; }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Streak tick
    // ═════════════════════════════════════════════════════════════════════
    private void tickStreak() {
        // Runs once per tick from m_86600_. The movement is per tick rather than per frame, so the
        // streak speed does not depend on the frame rate.
        long now = System.currentTimeMillis();
        if (streakX < 0 && now > nextStreak) {
            // Starts scale(60) left of the panel. The next streak is scheduled 3.5–8.5 s after
            // this one starts.
            streakX    = px - scale(60);
            streakVX   = 3.5f + (float)(Math.random() * 2.5f);
            nextStreak = now + 3500 + (long)(Math.random() * 5000);
        }
        if (streakX >= 0) {
            streakX += streakVX;
            // Turns off once the streak passes scale(60) beyond the right panel edge.
            if (streakX > px + panelW + scale(60)) streakX = -1f;
        }
    }

    private void drawStreak(GuiGraphics g) {
        if (streakX < 0) return;
        // Drawn 3 px tall, centred one third of the way down the panel, with a length of scale(80)
        // centred on streakX.
        int sy2 = py + panelH / 3;
        int len = scale(80);
        int sx2 = (int) streakX;
        // progress runs roughly from 0 to 1 as the streak crosses the panel. The fade ramps over
        // the first and last quarter, so at progress 0.1 the fade is 0.4 and the peak alpha is 11
        // of 28.
        float progress = ((float)(sx2 - px + len)) / (panelW + 2*len);
        float fade = Math.min(1f, Math.min(progress * 4f, (1f - progress) * 4f));
        int aa = (int)(fade * 28);
        if (aa <= 0) return;
        for (int i = 0; i < len; i++) {
            int px2 = sx2 - len/2 + i;
            // Clips to the panel horizontally, because the streak starts and ends outside it.
            if (px2 < px || px2 >= px + panelW) continue;
            // A sine envelope along the length makes the middle of the streak brightest and both
            // ends fade to nothing.
            float env = (float) Math.sin((float)i / len * Math.PI);
            int ia = (int)(env * aa);
            if (ia > 0)
                g.m_280509_(px2, sy2 - 1, px2+1, sy2 + 2, (ia<<24) | 0xE2C87A);
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Lifecycle
    // ═════════════════════════════════════════════════════════════════════
    public CharacterChooseScreen() {
        // Loads the classes here, so the list and selectedIndex are valid before any layout or
        // rendering.
        super(Component.m_237113_("Choose Character Class"));
        reloadClasses();
    }

    /**
     * Replaces the list with a fresh parse. It clamps selectedIndex into range, so a shorter list
     * cannot leave a stale index, and it restarts the bar fill.
     */
    private void reloadClasses() {
        classes.clear();
        classes.addAll(OriginClassSystem.CLASS_CONFIG.parse());
        if (classes.isEmpty()) classes.add(OriginClassSystem.CharacterClassData.fallback());
        selectedIndex = Math.max(0, Math.min(selectedIndex, classes.size()-1));
        triggerBarAnimation();
    }

    private void triggerBarAnimation() {
        statAnimStartMs = System.currentTimeMillis();
    }



    /**
     * Derives all layout from f_96543_ and f_96544_ relative to the base size. For 427×240 the fit
     * ratio is min(0.854, 0.851) × 0.95 ≈ 0.808, giving a panel of 404×228.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        float fw = f_96543_ / (float) BASE_W;
        float fh = f_96544_ / (float) BASE_H;
        // Fit within 95% of the screen, capped at 1.0 (never upscale above native),
        // with a minimum of 0.66.
        uiScale = Math.min(1f, Math.max(0.66f, Math.min(fw, fh) * 0.95f));
        panelW  = Math.round(BASE_W * uiScale);
        panelH  = Math.round(BASE_H * uiScale);
        px      = (f_96543_ - panelW) / 2;
        py      = (f_96544_ - panelH) / 2;
        // Must run after uiScale, px and py are set, because every hitbox is computed from them.
        rebuildHitboxes();
    }

    private void rebuildHitboxes() {
        // The arrows are symmetric about the panel centre: the left one spans −84 to −58 base px
        // and the right one +58 to +84, both 38 base px above the bottom.
        int cx   = px + (panelW / 2);
        int navY = py + panelH - scale(38);
        leftArrow  = new Hitbox(cx - scale(84),  navY,       scale(26), scale(18));
        rightArrow = new Hitbox(cx + scale(58),  navY,       scale(26), scale(18));
        // The confirm bar is inset 76 base px on each side and sits 16 base px above the panel
        // bottom, 13 base px tall.
        confirmBtn = new Hitbox(px + scale(76),  py+panelH-scale(16), panelW-scale(152), scale(13));
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Unit-conversion helpers
    // ═════════════════════════════════════════════════════════════════════
    /** Convert base-pixel value to screen pixels. */
    private int scale(int basePx)         { return Math.round(basePx * uiScale); }
    /** Panel-local base-px x → screen x. */
    private int px(int baseXRelative)     { return px + scale(baseXRelative); }
    /** Panel-local base-px y → screen y. */
    private int py(int baseYRelative)     { return py + scale(baseYRelative); }

    // ═════════════════════════════════════════════════════════════════════
    //  Input
    // ═════════════════════════════════════════════════════════════════════
    @Override public boolean m_7043_() { return true; }
    @Override public boolean m_6913_() { return false; }

    /**
     * Returns early while shouldOpen() is true, that is, while the player's stats show no class
     * chosen. After doConfirm sets that flag, the call goes through.
     */
    @Override
    public void m_7379_() {
        // Block closing during mandatory class selection — player must choose
        if (shouldOpen()) return;
        super.m_7379_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mod) {
        // Codes 263 and 65 step back one class and codes 262 and 68 step forward. Each is consumed
        // so that nothing else reacts to it.
        if (key==263||key==65) { navigate(-1); return true; }
        if (key==262||key==68) { navigate( 1); return true; }
        if (key==257||key==32) { doConfirm();  return true; }
        // Only allow ESC/K close if player already has a class chosen
        if (key==256||key==75) {
            if (!shouldOpen()) super.m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mod);
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        if (leftArrow.contains(mx,my))   { navigate(-1);  return true; }
        if (rightArrow.contains(mx,my))  { navigate( 1); return true; }
        if (confirmBtn.contains(mx,my))  { doConfirm();  return true; }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scroll the left stats column
        if (leftScrollMax > 0 &&
                mx >= px(12) && mx < px(160) &&
                my >= py(25) && my < py(234)) {
            leftScrollY = Math.max(0, Math.min(leftScrollMax,
                    leftScrollY - (int)(delta * scale(10))));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Does nothing with one or no classes, so the arrows and keys are inert then.
     */
    private void navigate(int dir) {
        if (classes.size()<=1) return;
        // If a slide is still in flight, its target becomes the starting point, so the new slide
        // begins from the card that is arriving.
        if (transitioning) { selectedIndex=toIndex; transitioning=false; }
        fromIndex      = selectedIndex;
        // floorMod wraps in both directions. With 4 classes, index 0 and dir −1 give 3, and index
        // 3 and dir +1 give 0.
        toIndex        = Math.floorMod(selectedIndex + dir, classes.size());
        slideDir       = dir;
        slideStartMs   = System.currentTimeMillis();
        transitioning  = true;
        // The selection changes immediately, so the dots, the counter and doConfirm already refer
        // to the target during the slide.
        selectedIndex  = toIndex;
        leftScrollY    = 0;   // reset scroll on class change
        triggerBarAnimation();
        // burst from the arrow matching the direction
        Hitbox btn = (dir < 0) ? leftArrow : rightArrow;
        // 18 rays start from the centre of whichever arrow matches the direction, including when a
        // key triggered the move.
        spawnBurst(btn.x + btn.w/2f, btn.y + btn.h/2f, 18, 1.0f);
    }

    private void doConfirm() {
        // Runs once per screen: after the first confirm, confirmMs ≥ 0 blocks any repeat from a
        // key or a click.
        if (confirmMs >= 0) return;
        if (selectedIndex<0||selectedIndex>=classes.size()) return;
        confirmFlash = 1f;   // start bright flash
        confirmMs   = System.currentTimeMillis();
        LocalPlayer pl = Minecraft.m_91087_().f_91074_;
        if (pl != null) {
            // Setting the local flag makes shouldOpen() false, which lifts the close guards. The
            // m_91152_(null) call in m_86600_ then goes through.
            HoryzenStatsSystem.getStats(pl).setClassChosen(true);
        }
        // Sends the id of the currently selected class, which during a slide is already the
        // incoming one.
        Horyzencore.CHANNEL.sendToServer(
            new OriginClassSystem.ChooseClassC2SPacket(classes.get(selectedIndex).id));
        // big burst from confirm button
        spawnBurst(confirmBtn.x + confirmBtn.w/2f, confirmBtn.y + confirmBtn.h/2f, 60, 2.2f);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Tick
    // ═════════════════════════════════════════════════════════════════════
    @Override
    public void m_86600_() {
        // Advances the streak first, then the confirm flash.
        super.m_86600_();
        tickStreak();
        // confirm flash fades away over ~20 ticks, then the screen closes
        if (confirmFlash > 0) {
            // The flash drops by 0.05 per tick, so it reaches zero after about 20 ticks. Only
            // then, and only if a confirm was sent, is m_91152_(null) called.
            confirmFlash = Math.max(0, confirmFlash - 0.05f);
            if (confirmFlash <= 0f && confirmMs >= 0) {
                Minecraft.m_91087_().m_91152_(null);
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  RENDER  — top-level dispatcher
    // ═════════════════════════════════════════════════════════════════════
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Drawing order sets the layering: background and panel first, then the cards clipped to
        // the content area, then the streak, particles, nav strip and confirm bar unclipped on
        // top, and the base class last.
        m_280273_(g);
        drawAtmosphere(g);
        emitAmbientEmbers();
        drawPanel(g);
        drawTopBar(g);
        drawDividers(g);

        // Card content
        int scX1 = px(11), scY1 = py(25), scX2 = px(489), scY2 = py(234);
        // Clips both sliding cards to base x 11–489 and y 25–234, so cards moving sideways are cut
        // at the content edges.
        g.m_280588_(scX1, scY1, scX2, scY2);
        int totalW = scX2 - scX1;

        if (transitioning && !classes.isEmpty()) {
            float ease   = easeOutExpo(slideProgress());
            // With slideDir 1 and ease 0.5, the old card sits at −0.5 × totalW and the new one at
            // +0.5 × totalW: the old card leaves to the left while the new one arrives from the
            // right.
            int   fromOff = (int)( -slideDir * ease * totalW);
            int   toOff   = (int)(   slideDir * (1f-ease) * totalW);
            float sp     = slideProgress();
            // The fades run 1.6× faster than the slide. The old card is fully transparent at
            // progress 0.625 (about 187 ms), which is when the new card reaches full alpha.
            int   fromA  = Math.max(0,   (int)((1f - sp * 1.6f)*255));
            int   toA    = Math.min(255, (int)(sp * 1.6f * 255));
            // transitioning stays true after the slide ends. At progress 1 the old card has alpha
            // 0 and is skipped, and the new card is at offset 0, which matches the idle branch.
            drawContent(g, classes.get(fromIndex), fromOff, fromA, mx, my, false);
            drawContent(g, classes.get(toIndex),   toOff,   toA,   mx, my, true);
        } else if (!classes.isEmpty()) {
            drawContent(g, classes.get(selectedIndex), 0, 255, mx, my, true);
        }
        g.m_280618_();   // end scissor
        drawStreak(g);
        drawParticles(g);
        drawNavStrip(g, mx, my);
        drawConfirmBar(g, mx, my);
        super.m_88315_(g, mx, my, pt);
    }

    private float slideProgress() {
        // Reports 1 when no slide is active, and clamps to 1 once SLIDE_MS has passed.
        if (!transitioning) return 1f;
        return Math.min(1f, (System.currentTimeMillis()-slideStartMs) / (float)SLIDE_MS);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  HERO CONTENT  — three-column
    // ═════════════════════════════════════════════════════════════════════
    private void drawContent(GuiGraphics g, OriginClassSystem.CharacterClassData data,
                              int xOff, int alpha, int mx, int my, boolean liveStats) {
        // An invisible card is skipped entirely, including its model preview.
        if (alpha <= 0) return;
        drawLeftCol (g, data, xOff, alpha, mx, my, liveStats);
        drawCenter  (g, data, xOff, alpha, mx, my);
        drawRightCol(g, data, xOff, alpha, liveStats);
    }

    // ── LEFT: equipment + base stats ─────────────────────────────────────
    // xOff = slide offset applied to each transitioning content card.
    private void drawLeftCol(GuiGraphics g, OriginClassSystem.CharacterClassData data,
                              int xOff, int alpha, int mx, int my, boolean isActive) {
        // Only x moves with the slide offset. The rows stay at fixed heights.
        int lx   = px(12)  + xOff;
        int ly   = py(27);
        int colW = scale(148);

        // Section title
        tinyLabel(g, "Equipment", lx, ly, 0xFFC0A850);
        hline(g, lx, ly+scale(9), colW, C_SEP);
        ly += scale(14);

        // Weapon slots
        ly = equipRow(g, lx, colW, ly, "Main Hand", data.mainHand, alpha, mx, my);
        ly = equipRow(g, lx, colW, ly, "Off Hand",  data.offHand,  alpha, mx, my);

        // Armor slots
        ly = equipRow(g, lx, colW, ly, "Head",  data.armorHead,  alpha, mx, my);
        ly = equipRow(g, lx, colW, ly, "Chest", data.armorChest, alpha, mx, my);
        ly = equipRow(g, lx, colW, ly, "Legs",  data.armorLegs,  alpha, mx, my);
        ly = equipRow(g, lx, colW, ly, "Feet",  data.armorBoots, alpha, mx, my);

        // Extra items
        if (!data.extras.isEmpty()) {
            // The extras header adds 4 + 14 base px, and each extra row adds 14.
            ly += scale(4);
            tinyLabel(g, "Extras", lx, ly, 0xFFC0A850);
            hline(g, lx, ly+scale(9), scale(52), C_SEP);
            ly += scale(14);
            for (ItemStack stack : data.extras) {
                // Stops listing extras once a row would start below base y 230.
                if (ly > py(230)) break;
                boolean hov = !stack.m_41619_() && mx>=lx&&mx<=lx+scale(16)&&my>=ly-2&&my<ly+scale(14);
                if (hov) {
                    g.m_280509_(lx-1, ly-3, lx+scale(16)+1, ly+scale(15), applyAlpha(0x28F0C060, alpha));
                    g.m_280509_(lx,   ly-2, lx+scale(16),   ly+scale(14), applyAlpha(0x50D0A030, alpha));
                }
                slot(g, lx, ly-2, scale(16), alpha);
                g.m_280480_(stack, lx, ly-2);
                smallText(g, trimW(stack.m_41786_().getString(), colW-scale(22)),
                          lx+scale(19), ly+1, applyAlpha(hov?C_CREAM:C_TEXT, alpha));
                ly += scale(14);
            }
        }

        // ── Base stats section — scrollable ──────────────────────────────────
        // Stats section has its own scissor clip; header and stat rows scroll together.
        int STAT_LINE_H  = scale(8);
        int STATS_TOTAL  = scale(5) + scale(10) + 8 * STAT_LINE_H; // margin + header + 8 rows (HP Atk Arm SP Spd AtkSpd Mana Stam)
        int statsTopY    = ly;
        // Example at uiScale 1: with no extras the stats start at base 131, leaving 100 px, so no
        // scroll is needed. With three extras they start at 191, leaving 40 px, so leftScrollMax
        // becomes 39.
        int statsAvail   = py(231) - statsTopY;   // always px coords — NOT scroll-affected

        // Compute scroll limit — only for the active content card
        if (isActive) {
            // Also re-clamps leftScrollY whenever the space changes, so it never exceeds the new
            // maximum.
            leftScrollMax = Math.max(0, STATS_TOTAL - statsAvail);
            leftScrollY   = Math.max(0, Math.min(leftScrollMax, leftScrollY));
        }

        // The outgoing card is always drawn unscrolled, because the scroll belongs to the active
        // card.
        int scrollOff = isActive ? leftScrollY : 0;

        // Header position, shifted by scroll
        int sly = statsTopY + scale(5) - scrollOff;

        // Scissor clips the stats section
        int scStatsTop = Math.max(statsTopY, py(25));
        int scStatsBot = py(231);
        int scStatsR   = lx + colW + scale(4);
        // The stats get their own clip from the top of the stats block (never above base y 25)
        // down to base y 231, and slightly right of the column so the text is not cut.
        g.m_280588_(lx, scStatsTop, scStatsR, scStatsBot);

        // "Base stats" header — clipped so it scrolls off cleanly
        if (sly + scale(10) > scStatsTop && sly < scStatsBot) {
            tinyLabel(g, "Base stats", lx, sly, 0xFFC0A850);
            hline(g, lx, sly+scale(8), colW, C_SEP);
        }
        sly += scale(10);

        // tinyAttrLine always advances y, even for rows it culls, so the scrolled positions stay
        // consistent.
        sly=tinyAttrLine(g, lx, colW, sly, "HP",           fmtClassValue(data.startHp),                alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Attack Damage", fmtClassValue(data.startAttack),           alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Armor",         fmtClassValue(data.startArmor),            alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Spell Power",   fmtClassValue(data.startSpellPower),       alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Move Speed",    fmtClassSpeed(data.startSpeed),            alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Attack Speed",  fmtClassValue(data.startAttackSpeed),      alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Mana",          fmtClassValue(data.startMana),             alpha);
        sly=tinyAttrLine(g, lx, colW, sly, "Stamina",       fmtClassValue(data.startStamina),          alpha);

        g.m_280618_();   // end stats scissor

        // Scroll indicator — drawn outside scissor so always visible
        if (isActive && leftScrollMax > 0 && statsAvail > 0) {
            int indX = lx + colW + scale(2);
            int indY1 = statsTopY + scale(5);
            // The track starts 5 px into the stats block and stops at base y 231.
            int indY2 = Math.min(indY1 + statsAvail, py(231));
            int indH  = indY2 - indY1;
            if (indH > 2) {
                // Track
                g.m_280509_(indX, indY1, indX+scale(2), indY2, applyAlpha(0x28A07840, alpha));
                // Thumb
                int thumbH = Math.max(scale(5), (int)((float)indH * statsAvail / STATS_TOTAL));
                int thumbY = indY1 + (int)((float)(indH - thumbH) * leftScrollY / leftScrollMax);
                g.m_280509_(indX, thumbY, indX+scale(2), thumbY+thumbH, applyAlpha(0xBBD4A050, alpha));
                // Pulsing hint when more content below
                if (leftScrollY < leftScrollMax) {
                    long t = System.currentTimeMillis();
                    // Alpha swings from 10 to 150. The pulse disappears once the column has been
                    // scrolled to the end.
                    int pa = 80 + (int)(Math.sin(t/380.0)*70);
                    g.m_280509_(indX, indY2-scale(2), indX+scale(2), indY2, (pa<<24)|0xE2C87A);
                }
            }
        }
    }

    /**
     * Draws nothing outside base y 25–231, but always returns y + scale(8). Inside the 0.68 scale,
     * the value is placed at colW / 0.68 − its width, so its right edge lands at lx + colW on
     * screen; for colW 148 that is x 217 in scaled units.
     */
    private int tinyAttrLine(GuiGraphics g, int lx, int colW, int ly, String label, String val, int alpha) {
        if (ly + scale(8) > py(25) && ly < py(231)) {
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(lx, ly, 0f);
            pose.m_85841_(0.68f, 0.68f, 1f);
            g.m_280056_(this.f_96547_, label, 0, 0, applyAlpha(C_TEXT_DARK, alpha), false);
            int vw = this.f_96547_.m_92895_(val);
            g.m_280056_(this.f_96547_, val, (int)(colW / 0.68f - vw), 0, applyAlpha(C_TEXT, alpha), false);
            pose.m_85849_();
        }
        return ly + scale(8);
    }

    /**
     * Right-aligns the value by subtracting its font width × 0.80, the same factor smallText
     * scales by, and steps rows by scale(11).
     */
    private int attrLine(GuiGraphics g, int lx, int colW, int ly,
                          String label, String val, int alpha) {
        smallText(g, label, lx, ly, applyAlpha(C_TEXT_DARK, alpha));
        smallText(g, val, lx + colW - (int)(this.f_96547_.m_92895_(val) * 0.80f), ly, applyAlpha(C_TEXT, alpha));
        return ly + scale(11);
    }

        /**
         * Always two decimals with a dot separator regardless of the system locale, for example 20
         * → "20.00".
         */
        private static String fmtClassValue(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /**
     * Starts from three decimals and drops at most one trailing zero: 0.100 → "0.10", 0.120 →
     * "0.12", 0.125 → "0.125".
     */
    private static String fmtClassSpeed(double v) {
        String s = String.format(Locale.US, "%.3f", v);
        if (s.endsWith("00")) return s.substring(0, s.length() - 1);
        if (s.endsWith("0") && !s.endsWith(".10") && !s.endsWith(".20")) return s.substring(0, s.length() - 1);
        return s;
    }
// ── Equipment row: label | icon | name ───────────────────────────────
    private int equipRow(GuiGraphics g, int lx, int colW, int ly,
                          String label, ItemStack stack, int alpha, int mx, int my) {
        // The icon column sits 54 base px in from lx, and the item name starts at 73 base px.
        int sx   = lx + scale(54);   // icon column
        int slotSize = scale(16);
        // Hover only counts for non-empty stacks. The vertical range is offset by one pixel to
        // match the slot, which is drawn one pixel higher than the label.
        boolean hov  = !stack.m_41619_()
            && mx>=sx&&mx<=sx+slotSize&&my>=ly-1&&my<ly+slotSize;

        // Slot label
        smallText(g, label, lx, ly+1, applyAlpha(C_TEXT_DARK, alpha));

        // Slot
        if (hov) {
            g.m_280509_(sx-1, ly-2, sx+slotSize+1, ly+slotSize+1, applyAlpha(0x28F0C060, alpha));
            g.m_280509_(sx,   ly-1, sx+slotSize,   ly+slotSize,   applyAlpha(0x50D0A030, alpha));
        }
        slot(g, sx, ly-1, slotSize, alpha);

        if (!stack.m_41619_()) {
            g.m_280480_(stack, sx, ly-1);
            // The name is trimmed to the column width minus its 78 base-px indent, in the same
            // 0.80 text scale that smallText uses.
            smallText(g, trimW(stack.m_41786_().getString(), colW-scale(78)),
                      lx+scale(73), ly+1,
                      applyAlpha(hov ? C_CREAM : C_TEXT, alpha));
        } else {
            // Empty slots show a dash in place of a name.
            smallText(g, "—", lx+scale(73), ly+1, applyAlpha(C_TEXT_DARK, alpha));
        }
        return ly + scale(15);
    }

    // ── CENTER: class name + 3D model + dots ──────────────────────────────
    private void drawCenter(GuiGraphics g, OriginClassSystem.CharacterClassData data,
                             int xOff, int alpha, int mx, int my) {
        // Base x 250 is the panel centre. The name, the glow, the model and the dots all follow
        // the card's slide offset through this value.
        int cx   = px(250) + xOff;   // horizontal center
        int botY = py(202);           // model bottom ~ base y 202

        // Class name — simple, clean, no icon
        String cname = data.displayName;
        int    tw    = this.f_96547_.m_92895_(cname);
        int    tx    = cx - tw/2;
        int    nameY = py(29);
        // The shadow is drawn first, one pixel down and right at alpha 0x50, and the title on top
        // of it.
        g.m_280056_(this.f_96547_, cname, tx+1, nameY+1, 0x50000000, false);
        g.m_280056_(this.f_96547_, cname, tx,   nameY,   C_GOLD_BRIGHT, false);
        // Underline under title
        int ulW = Math.min(tw+scale(16), scale(160));
        g.m_280509_(cx-ulW/2, nameY+10, cx+ulW/2, nameY+11, 0x70A07840);
        g.m_280509_(cx-ulW/2, nameY+11, cx+ulW/2, nameY+12, 0x20C8A060);

        // Soft glow under model
        g.m_280509_(cx-scale(28), botY+scale(4), cx+scale(28), botY+scale(5),
                    applyAlpha(0xFFB8915A, (int)(110*alpha/255.0f)));

        // 3D model
        renderInventoryModel(g, data, cx, botY, scale(72), mx, my);

        // Class-selection dots at very bottom
        drawDots(g, cx, py(227), alpha);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  renderInventoryModel
    //  Temporarily overwrites player armor/hands so the preview shows
    //  the actual selected class look.  Everything restored in finally block.
    // ═════════════════════════════════════════════════════════════════════
    private void renderInventoryModel(
            GuiGraphics g,
            OriginClassSystem.CharacterClassData data,
            int cx, int cy, int size, int mx, int my) {

        // Without a player there is nothing to render, so the preview is silently skipped.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // Snapshot
        ItemStack[] savedArmor = new ItemStack[4];
        // The values from m_41777_ are what the finally block writes back, so the armour the
        // player really wears is reinstated after every frame.
        for (int i = 0; i < 4; i++)
            savedArmor[i] = player.m_150109_().f_35975_.get(i).m_41777_();
        // f_35977_ picks which f_35974_ entry receives the class main-hand item, so the same index
        // is saved and restored.
        int sel = player.m_150109_().f_35977_;
        ItemStack savedMain = player.m_150109_().f_35974_.get(sel).m_41777_();
        ItemStack savedOff  = player.m_150109_().f_35976_.get(0).m_41777_();

        float savedYBody = player.f_20883_;
        float savedYRot  = player.m_146908_();
        float savedXRot  = player.m_146909_();
        float savedYHead = player.f_20885_;
        float savedYHeadO= player.f_20886_;

        try {
            // Indices 3 to 0 of f_35975_ receive head, chest, legs and boots in that order.
            player.m_150109_().f_35975_.set(3, safe(data.armorHead));
            player.m_150109_().f_35975_.set(2, safe(data.armorChest));
            player.m_150109_().f_35975_.set(1, safe(data.armorLegs));
            player.m_150109_().f_35975_.set(0, safe(data.armorBoots));
            player.m_150109_().f_35974_.set(sel, safe(data.mainHand));
            player.m_150109_().f_35976_.set(0, safe(data.offHand));

            // The model turns toward the mouse. With the mouse 50 px right of centre, atan2(−50,
            // 50) ≈ −0.785, so the yaw becomes 180 − 31.4 degrees. Pitch is measured from a point
            // size/2 above the model base.
            float yaw   = (float) Math.atan2(cx - mx, 50.0);
            float pitch = (float) Math.atan2(cy - size / 2 - my, 50.0);

            player.f_20883_ = 180f + yaw  * 40;
            player.m_146922_(180f + yaw   * 40);
            player.m_146926_(-pitch * 20);
            // Both head values are set equal to the body rotation, so the head does not turn
            // independently in the preview.
            player.f_20885_ = player.m_146908_();
            player.f_20886_ = player.m_146908_();

            Quaternionf bodyQ   = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf cameraQ = new Quaternionf().rotateX(pitch * 20 * 0.017453292f);
            InventoryScreen.m_280432_(g, cx, cy, size, bodyQ, cameraQ, player);

        } finally {
            // Runs even if rendering throws, so the temporary class items never stay in the
            // inventory.
            for (int i = 0; i < 4; i++)
                player.m_150109_().f_35975_.set(i, savedArmor[i]);
            player.m_150109_().f_35974_.set(sel, savedMain);
            player.m_150109_().f_35976_.set(0, savedOff);
            player.f_20883_ = savedYBody;
            player.m_146922_(savedYRot);
            player.m_146926_(savedXRot);
            player.f_20885_ = savedYHead;
            player.f_20886_ = savedYHeadO;
        }
    }

    /**
     * Turns null or m_41619_ stacks into f_41583_, so class data with unset slots still produces a
     * value for the inventory lists. Otherwise it returns s.m_41777_().
     */
    private static net.minecraft.world.item.ItemStack safe(net.minecraft.world.item.ItemStack s) {
        return (s == null || s.m_41619_()) ? net.minecraft.world.item.ItemStack.f_41583_ : s.m_41777_();
    }

    // ── Class dots ────────────────────────────────────────────────────────
    private void drawDots(GuiGraphics g, int cx, int dotY, int alpha) {
        // Hidden with one or no classes, matching navigate's refusal to move.
        if (classes.size()<=1) return;
        int dw  = scale(4), gap = scale(4);
        // The dots are centred on the card: with 3 classes at scale 1 the row is 3 × 8 − 4 = 20 px
        // wide and starts at cx − 10.
        int total = classes.size()*(dw+gap)-gap;
        int sx    = cx - total/2;
        for (int i=0;i<classes.size();i++) {
            boolean sel = (i==selectedIndex);
            g.m_280509_(sx+i*(dw+gap), dotY, sx+i*(dw+gap)+dw, dotY+scale(2),
                        applyAlpha(sel ? C_GOLD_BRIGHT : 0xFF3A2E1C, alpha));
        }
    }

    // ── RIGHT: attribute bars ─────────────────────────────────────────────
    private void drawRightCol(GuiGraphics g, OriginClassSystem.CharacterClassData data,
                               int xOff, int alpha, boolean liveAnim) {
        // Bars follow the stats map's iteration order, and each one is labelled through statLabel.
        int rx   = px(340) + xOff;
        int ry   = py(27);
        int colW = scale(148);

        tinyLabel(g, "Attributes", rx, ry, 0xFFC0A850);
        hline(g, rx, ry+scale(9), colW, C_SEP);
        ry += scale(17);

        long now = System.currentTimeMillis();
        int idx  = 0;

        // Iterate stats from data
        for (Map.Entry<String,Integer> e : data.stats.entrySet()) {
            // A value of 20 fills the track and 10 fills half. The fraction is not clamped here.
            float rawFill  = e.getValue() / 20f;
            float fill;
            // Only the live card animates: row idx starts idx × 55 ms after the trigger and fills
            // over 480 ms. easeOutBack overshoots before settling, so a bar briefly grows past its
            // final width.
            if (liveAnim && statAnimStartMs > 0) {
                long barDelay = idx * STAGGER_MS;
                long elapsed  = now - statAnimStartMs - barDelay;
                float t       = Math.max(0f, Math.min(1f, elapsed / (float)BAR_FILL_MS));
                fill          = rawFill * easeOutBack(t);
            } else {
                fill = rawFill;
            }

            String lbl = statLabel(e.getKey());
            String vs  = String.valueOf(e.getValue());

            smallText(g, lbl, rx, ry, applyAlpha(C_TEXT_MID, alpha));
            // The value is right-aligned using its width × 0.80, the smallText scale.
            smallText(g, vs, rx + colW - (int)(this.f_96547_.m_92895_(vs) * 0.80f), ry, applyAlpha(C_CREAM, alpha));

            premiumBar(g, rx, ry+scale(10), colW, scale(4), fill, idx, alpha, now);
            // Each stat takes 23 base px: label, gap and a bar scale(4) tall.
            ry += scale(23);
            idx++;
        }
    }

    /**
     * Draws a three-tone track, then a fill of at least 2 px, a sweeping shimmer and a bright
     * leading edge. Track and fill use the card alpha.
     */
    private void premiumBar(GuiGraphics g, int bx, int by, int bw, int bh,
                             float fill, int statIdx, int alpha, long nowMs) {
        // Track
        g.m_280509_(bx, by,       bx+bw, by+bh,   applyAlpha(C_BAR_TRACK,   alpha));
        g.m_280509_(bx, by,       bx+bw, by+1,    applyAlpha(C_BAR_TRACK_H, alpha));
        g.m_280509_(bx, by+bh-1,  bx+bw, by+bh,   applyAlpha(0xFF060403,    alpha));

        // Near-zero values show only the empty track.
        if (fill <= 0.005f) return;

        int fw = Math.max(2, (int)(bw * fill));

        // Warm earth-gold body
        g.m_280509_(bx, by+1, bx+fw, by+bh-1, applyAlpha(0xFF9C7030, alpha));
        g.m_280509_(bx, by+1, bx+fw, by+2,    applyAlpha(0x50E8D080, alpha));

        // Inner shimmer — thin bright streak that sweeps periodically, staggered per stat
        float shimmerPeriod = 2200f;
        // Phases are spread 2200/7 ≈ 314 ms apart, so neighbouring bars never shimmer in step.
        float phase         = statIdx * (shimmerPeriod / NUM_STATS);
        float shimPos       = ((nowMs + phase) % shimmerPeriod) / shimmerPeriod;
        // The shimmer position runs across the filled part only. For fw 100 at phase 0.5 it starts
        // at bx + 50 with width 20, and is then clamped to the fill.
        int   shimX         = bx + (int)(shimPos * fw);
        int   shimW         = Math.max(3, fw / 5);
        if (shimX + shimW > bx && shimX < bx + fw) {
            int clampL = Math.max(bx, shimX);
            int clampR = Math.min(bx + fw, shimX + shimW);
            if (clampR > clampL) {
                int shimCX = (clampL + clampR) / 2;
                int shimHalf = (clampR - clampL) / 2;
                for (int px2 = clampL; px2 < clampR; px2++) {
                    // Brightness falls off quadratically from the shimmer centre, peaking at alpha
                    // 48. A width under 2 px has a half-width of 0, so it is drawn at full
                    // strength.
                    float dist = shimHalf == 0 ? 1f : 1f - (float)Math.abs(px2 - shimCX) / shimHalf;
                    int shimA = (int)(dist * dist * 48);
                    if (shimA > 0)
                        g.m_280509_(px2, by+1, px2+1, by+bh-1, (shimA << 24) | 0xFFFFCC);
                }
            }
        }

        // Leading edge
        int edgeX = bx + fw;
        // The last 2 px of fill (or fewer on very short bars) are drawn in the edge colour.
        g.m_280509_(edgeX-Math.min(2,fw), by+1, edgeX, by+bh-1, applyAlpha(C_BAR_EDGE, alpha));
        // A 1-px glow is added just past the fill unless the bar is full.
        if (edgeX < bx+bw)
            g.m_280509_(edgeX, by+1, edgeX+1, by+bh-1, applyAlpha(0x60E2C87A, alpha));
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ATMOSPHERE + PANEL
    // ═════════════════════════════════════════════════════════════════════
    private void drawAtmosphere(GuiGraphics g) {
        // Dims the whole f_96543_ × f_96544_ area, not just the panel.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
    }

    private void drawPanel(GuiGraphics g) {
        long t = System.currentTimeMillis();
        // The outer ring alpha breathes between 87 and 163.
        int ba = 125 + (int)(Math.sin(t/1100.0)*38);
        // Outer ambient glow ring
        g.m_280509_(px-1, py-1, px+panelW+1, py+panelH+1, (ba<<24)|0x8F6C34);
        // Dark base
        g.m_280509_(px, py, px+panelW, py+panelH, C_PANEL_BG);
        // Translucent inner fills
        g.m_280509_(px+1, py+1, px+panelW-1, py+panelH-1, 0x26020100);
        // The upper 76 base px get an extra warm tint above the dark base.
        g.m_280509_(px+1, py+1, px+panelW-1, py+scale(76), 0x24130803);
        // Warm gold top highlight
        g.m_280509_(px+scale(20), py+1, px+panelW-scale(20), py+2, 0x24D4A850);

        // ── Corner accents (top-left and bottom-right) ────────────────────
        // Gold L-prongs with dim square centers
        int oa  = 110+(int)(Math.sin(t/650.0)*55);
        int mainC = (oa<<24)|0xBE962A;
        int dimC  = (oa/3<<24)|0xD0AE52;
        int ss    = scale(14);
        // TL
        g.m_280509_(px+2,      py+2,      px+2+ss,  py+3,  mainC);
        g.m_280509_(px+2,      py+2,      px+3,    py+2+ss, mainC);
        g.m_280509_(px+scale(5), py+scale(5), px+scale(7), py+scale(7), dimC);
        // BR
        g.m_280509_(px+panelW-2-ss, py+panelH-3,      px+panelW-2, py+panelH-2, mainC);
        g.m_280509_(px+panelW-3,    py+panelH-2-ss,   px+panelW-2, py+panelH-2, mainC);
        g.m_280509_(px+panelW-scale(7), py+panelH-scale(7), px+panelW-scale(5), py+panelH-scale(5), dimC);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  TOP BAR
    // ═════════════════════════════════════════════════════════════════════
    private void drawTopBar(GuiGraphics g) {
        // The title is centred on the panel with a 1-px shadow, scale(10) below the top edge.
        String lbl = "Choose your class";
        int    tw  = this.f_96547_.m_92895_(lbl);
        int    tx  = px + (panelW-tw)/2;
        int    ty  = py + scale(10);
        g.m_280056_(this.f_96547_, lbl, tx+1, ty+1, 0x50000000, false);
        g.m_280056_(this.f_96547_, lbl, tx,   ty,   C_GOLD_BRIGHT, false);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  DIVIDERS
    // ═════════════════════════════════════════════════════════════════════
    private void drawDividers(GuiGraphics g) {
        // Top — separates title bar from content
        g.m_280509_(px+scale(12), py(24), px+panelW-scale(12), py(25), 0x70A07840);
        g.m_280509_(px+scale(12), py(25), px+panelW-scale(12), py(26), 0x20C8A060);
        // Bottom — separates content from nav band
        g.m_280509_(px+scale(12), py(234), px+panelW-scale(12), py(235), 0x70A07840);
        // Two vertical dividers (left |content| center |content| right)
        long t   = System.currentTimeMillis();
        int  va  = 45+(int)(Math.sin(t/900.0)*22);
        // The lines at base x 164 and 336 fall in the gaps between the columns (left ends at 160,
        // centre spans 168–332, right starts at 340). Their alpha breathes between 23 and 67.
        int  vx1 = px(164), vx2 = px(336);
        g.m_280509_(vx1, py(27), vx1+1, py(232), (va<<24)|0xA07840);
        g.m_280509_(vx1+1, py(27), vx1+2, py(232), (va/4<<24)|0xC8A060);
        g.m_280509_(vx2, py(27), vx2+1, py(232), (va<<24)|0xA07840);
        g.m_280509_(vx2+1, py(27), vx2+2, py(232), (va/4<<24)|0xC8A060);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  NAV STRIP
    // ═════════════════════════════════════════════════════════════════════
    private void drawNavStrip(GuiGraphics g, int mx, int my) {
        // The arrows are drawn even with a single class, although navigate ignores them then.
        boolean lh = leftArrow.contains(mx,my);
        boolean rh = rightArrow.contains(mx,my);
        arrowBtn(g, leftArrow,  "◄", lh);
        arrowBtn(g, rightArrow, "►", rh);

        if (classes.size()>1) {
            // The counter is one-based: the first class reads "1 / n".
            String cnt = (selectedIndex+1)+" / "+classes.size();
            int    cw  = this.f_96547_.m_92895_(cnt);
            // Centres 8-px-tall text on the arrow row.
            int    navY = leftArrow.y + (leftArrow.h-8)/2;
            g.m_280056_(this.f_96547_, cnt, px+panelW/2-cw/2, navY,
                C_TEXT_DARK, false);
        }
    }

    /**
     * Hover adds two halo rings outside the hitbox and switches the border and face colours.
     */
    private void arrowBtn(GuiGraphics g, Hitbox b, String sym, boolean hover) {
        if (hover) {
            g.m_280509_(b.x-2, b.y-2, b.x+b.w+2, b.y+b.h+2, 0x12F0C060);
            g.m_280509_(b.x-1, b.y-1, b.x+b.w+1, b.y+b.h+1, 0x30D8A030);
        }
        // Beveled button body
        g.m_280509_(b.x, b.y, b.x+b.w, b.y+b.h, hover ? 0xFFD0A030 : 0xBB906020);
        // Inner face: top and bottom halves
        int mid = b.y+b.h/2;
        g.m_280509_(b.x+1, b.y+1,   b.x+b.w-1, mid,       hover ? 0xC8200E04 : 0xA0160A02);
        g.m_280509_(b.x+1, mid,     b.x+b.w-1, b.y+b.h-1, hover ? 0xC8140902 : 0xA0100601);
        // Symbol centered
        int tx = b.x+(b.w-this.f_96547_.m_92895_(sym))/2;
        int ty = b.y+(b.h-8)/2;
        g.m_280056_(this.f_96547_, sym, tx, ty+1, 0x50000000, false);
        g.m_280056_(this.f_96547_, sym, tx, ty,   hover ? 0xFFFFF080 : 0xFFCC9020, false);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  CONFIRM BAR  (inset 76 px each side)
    //  Always visible. Idle: pulsing gold → "CONFIRM  ►"
    //  Hover: brightens. Confirmed: "CONFIRMING…" + bright flash.
    // ═════════════════════════════════════════════════════════════════════
    private void drawConfirmBar(GuiGraphics g, int mx, int my) {
        Hitbox b         = confirmBtn;
        boolean sent     = (confirmMs >= 0);
        // Hover is ignored once a confirm has been sent, so the bar stops reacting.
        boolean hover    = !sent && b.contains(mx, my);
        long    t        = System.currentTimeMillis();
        // On hover the drawn button moves up 1 px, but the hitbox does not.
        int     lift     = hover ? 1 : 0;   // 1px lift on hover

        // ── Pre-glow halo — shown until confirmed ────────────────────────
        if (!sent) {
            int pulse = 9 + (int)(Math.sin(t/340.0)*6);
            int glow  = 16 + (int)(Math.sin(t/260.0)*7);
            // The halo alpha runs from 9 to 23 for the outer ring and 10 higher for the inner
            // ring, and is shown only until a confirm is sent.
            g.m_280509_(b.x-scale(4), b.y-scale(3)-lift, b.x+b.w+scale(4), b.y+b.h+scale(3)-lift,
                        (glow<<24)|0xF0B040);
            g.m_280509_(b.x-scale(2), b.y-scale(2)-lift, b.x+b.w+scale(2), b.y+b.h+scale(2)-lift,
                        ((glow+10)<<24)|0xC88424);
        }

        // ── Button body ───────────────────────────────────────────────────
        int outer, topFill, botFill, shine, pulse2;
        // There are four looks: flash while confirmFlash is above 0.02, dimmed once the flash is
        // over, and brightened or idle before sending. The flash border alpha follows confirmFlash
        // × 240.
        if (sent && confirmFlash > 0.02f) {
            int fa = Math.min(255, (int)(confirmFlash * 240));
            outer  = (fa<<24)|0xC08830;
            topFill= 0xF03A1B08;
            botFill= 0xE0220D04;
            shine  = 0x6EFFE7A8;
            pulse2 = 0;
        } else if (sent) {
            int pa = 90 + (int)(Math.sin(t/380.0)*38);
            outer  = 0x58784010;
            topFill= 0x60301808;
            botFill= 0x50201008;
            shine  = 0x10202010;
            pulse2 = 0;
        } else if (hover) {
            outer  = 0xFFD6A538;
            topFill= 0xF03A1B08;
            botFill= 0xE0220D04;
            shine  = 0x6EFFE7A8;
            pulse2 = 16 + (int)(Math.sin(t/260.0)*7);
        } else {
            outer  = 0xC28F4F16;
            topFill= 0xC22A1306;
            botFill= 0xB2180903;
            shine  = 0x34E3B45A;
            pulse2 = 16 + (int)(Math.sin(t/260.0)*7);  // idle pulse fill
        }

        g.m_280509_(b.x,       b.y-lift,          b.x+b.w,       b.y+b.h-lift,  outer);
        int mid = b.y-lift + b.h/2;
        g.m_280509_(b.x+1, b.y+1-lift,  b.x+b.w-1, mid,            topFill);
        g.m_280509_(b.x+1, mid,          b.x+b.w-1, b.y+b.h-1-lift, botFill);
        // Top shine strip
        g.m_280509_(b.x+scale(6), b.y+scale(1)-lift, b.x+b.w-scale(6), b.y+scale(2)-lift, shine);
        // Pulse fill while not yet confirmed
        if (!sent && pulse2 > 0)
            g.m_280509_(b.x+2, b.y+2-lift, b.x+b.w-2, b.y+b.h-2-lift, (pulse2<<24)|0x5C2E0A);

        // ── Label ─────────────────────────────────────────────────────────
        String label    = sent ? "CONFIRMING…" : "CONFIRM  ►";
        int    textCol  = sent
            ? (confirmFlash > 0.02f ? C_CREAM : C_GOLD_DIM)
            : hover ? C_CREAM : 0xFFE3BC73;
        float  btnScale = 0.65f;
        int    ty       = b.y + (int)((b.h - 8 * btnScale) / 2.0f) - lift;
        PoseStack pose  = g.m_280168_();
        pose.m_85836_();
        // Translating to the bar centre and drawing at −lw/2 centres the label in scaled space
        // without converting its width.
        pose.m_252880_((float)(b.x + b.w / 2f), ty, 0f);
        pose.m_85841_(btnScale, btnScale, 1f);
        int lw = this.f_96547_.m_92895_(label);
        g.m_280056_(this.f_96547_, label, -lw/2, 1, 0x50000000, false);
        g.m_280056_(this.f_96547_, label, -lw/2, 0, textCol,    false);
        pose.m_85849_();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Drawing primitives
    // ═════════════════════════════════════════════════════════════════════
    private void rect(GuiGraphics g, int rx, int ry, int rw, int rh, int col) {
        // Draws a 1-px outline as four strips. The corners are covered twice.
        g.m_280509_(rx,       ry,       rx+rw, ry+1,   col);
        g.m_280509_(rx,       ry+rh-1,  rx+rw, ry+rh,  col);
        g.m_280509_(rx,       ry,       rx+1,  ry+rh,  col);
        g.m_280509_(rx+rw-1,  ry,       rx+rw, ry+rh,  col);
    }

    /**
     * fx and fy flip the arms to point left or up. The corner pixel is drawn last in the brightest
     * gold.
     */
    private void corner(GuiGraphics g, int cx, int cy, int arm,
                         boolean fx, boolean fy) {
        int dx=fx?-1:0, dy=fy?-1:0;
        int hx1=fx?cx-arm:cx, hx2=fx?cx:cx+arm;
        g.m_280509_(hx1, cy+dy, hx2, cy+dy+1, 0xC0AA8448);
        int vy1=fy?cy-arm:cy, vy2=fy?cy:cy+arm;
        g.m_280509_(cx+dx, vy1, cx+dx+1, vy2, 0xC0AA8448);
        g.m_280509_(cx+dx, cy+dy, cx+dx+1, cy+dy+1, C_GOLD_BRIGHT);
    }

    private void hline(GuiGraphics g, int x, int y, int w, int col) {
        g.m_280509_(x, y, x+w, y+1, col);
    }

    /**
     * Fills the slot and then outlines it. Both colours are multiplied by the card alpha.
     */
    private void slot(GuiGraphics g, int x, int y, int size, int alpha) {
        g.m_280509_(x, y, x+size, y+size, applyAlpha(C_SLOT_BG, alpha));
        rect(g, x, y, size, size, applyAlpha(0x38AA8448, alpha));
    }

    /**
     * Scales by 0.80 about (x, y), so callers must multiply font widths by 0.80 to get screen
     * pixels, as trimW and the right-aligned values do.
     */
    private void smallText(GuiGraphics g, String text, int x, int y, int color) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0f);
        pose.m_85841_(0.80f, 0.80f, 1f);
        g.m_280056_(this.f_96547_, text, 0, 0, color, false);
        pose.m_85849_();
    }

    /**
     * Draws one character at a time with an extra unit of spacing, all inside a 0.82 scale about
     * (x, y).
     */
    private void tinyLabel(GuiGraphics g, String text, int x, int y, int color) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0f);
        pose.m_85841_(0.82f, 0.82f, 1f);
        int cx = 0;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i+1);
            g.m_280056_(this.f_96547_, ch, cx, 0, color, false);
            cx += this.f_96547_.m_92895_(ch) + 1;
        }
        pose.m_85849_();
    }

    /**
     * Same per-character spacing as tinyLabel, but at full size.
     */
    private void spacedLabel(GuiGraphics g, String text, int x, int y, int color) {
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i+1);
            g.m_280056_(this.f_96547_, ch, cx, y, color, false);
            cx += this.f_96547_.m_92895_(ch) + 1;
        }
    }

    /**
     * Matches spacedLabel's advance minus the trailing gap. An empty string gives 0.
     */
    private int spacedWidth(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++)
            w += this.f_96547_.m_92895_(text.substring(i, i+1)) + 1;
        return Math.max(0, w-1);
    }

    /** Multiply the alpha byte of an ARGB colour by alpha255/255. */
    private static int applyAlpha(int argb, int alpha255) {
        // Example: 0xBBD4A050 at alpha 128 keeps its RGB, and its alpha becomes 187 × 128/255 = 93
        // (0x5D). A fully transparent colour stays transparent.
        int oa = (argb >>> 24) & 0xFF;
        return ((oa * alpha255 / 255) << 24) | (argb & 0x00FFFFFF);
    }

    private static float easeOutExpo(float t) {
        // At t = 0.1 it gives 0.5 and at t = 0.3 about 0.875. The t ≥ 1 branch returns exactly 1,
        // because the formula alone never reaches it.
        return t>=1f ? 1f : 1f-(float)Math.pow(2, -10*t);
    }

    private static float easeOutBack(float t) {
        // Starts at 1 − c3 + c1 = 0 and rises above 1 before ending, for example about 1.034 at t
        // = 0.8, which produces the bar overshoot.
        if (t>=1f) return 1f;
        float c1=1.30158f, c3=c1+1f;
        return 1f+c3*(float)Math.pow(t-1,3)+c1*(float)Math.pow(t-1,2);
    }

    private String trimW(String text, int maxW) {
        // Widths are scaled by 0.8 to match smallText. Text that fits is returned unchanged.
        if (this.f_96547_.m_92895_(text)*0.8f<=maxW) return text;
        String ell="…";
        int ew=(int)(this.f_96547_.m_92895_(ell)*0.8f);
        StringBuilder sb=new StringBuilder();
        // Grows a prefix until prefix plus ellipsis would exceed maxW. If not even one character
        // fits, only the ellipsis is returned.
        for (char c:text.toCharArray()) {
            if (this.f_96547_.m_92895_(""+sb+c)*0.8f+ew>maxW) break;
            sb.append(c);
        }
        return sb+ell;
    }

    private static String statLabel(String key) {
        // Known stat keys get capitalised labels, and any other key is shown as it stands.
        return switch (key) {
            case "vitality"      -> "Vitality";
            case "strength"      -> "Strength";
            case "endurance"     -> "Endurance";
            case "intelligence"  -> "Intelligence";
            case "dexterity"     -> "Dexterity";
            case "mind"          -> "Mind";
            case "agility"       -> "Agility";
            case "constitution"  -> "Constitution";
            default              -> key;
        };
    }

}
