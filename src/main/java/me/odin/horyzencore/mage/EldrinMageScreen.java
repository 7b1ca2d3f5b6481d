/*
 * Draws a client-side shop screen for EldrinMage shop entries. It has a gold-framed panel with a
 * row of tabs, a scrollable grid of offers on the left, a selection column with price and wrapped
 * description in the middle, and an item showcase with a purchase button on the right. Layout is
 * written in fixed base units, and every coordinate passes through s, px or py, which multiply by
 * uiScale and offset from the panel corner computed in m_7856_. Tab and item hitboxes are rebuilt
 * when the scale or active tab changes and are shared by drawing, clicks and tooltips, while item
 * boxes stay unscrolled and are shifted by leftScrollY at each use. Purchases check coins locally,
 * send a request through EldrinMageNetwork and show timed feedback, and particles and a light
 * streak animate from wall-clock time.
 */
package me.odin.horyzencore.mage;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * All state lives on the instance: layout metrics and hitboxes from rebuildHitboxes, selection and
 * scroll position, buy feedback timing, and the particle and streak arrays. Draw, input and tick
 * methods all read and write these same fields.
 */
@OnlyIn(Dist.CLIENT)
public class EldrinMageScreen extends Screen {
    // Compact panel: wide and short-to-medium.
    private static final int BASE_W = 520, BASE_H = 318;
    /**
     * Margin in base units, used for the left column start, the tab strip inset and the width of
     * the full-width separator lines.
     */
    private static final int PAD = 14;

    // Three-column body layout.
    private static final int LEFT_W   = 276;
    private static final int RIGHT_W  = 132;
    private static final int CENTER_W = 68;

    // Column X offsets (relative to px).
    private static final int LEFT_X   = PAD;
    /**
     * The column offsets chain from the widths: CENTER_X = LEFT_X + LEFT_W + 8 (14 + 276 + 8 =
     * 298) and RIGHT_X = CENTER_X + CENTER_W + 8 = 374. The right column then ends at 374 + 132 =
     * 506, leaving PAD before BASE_W 520. Changing a width means recomputing these offsets.
     */
    private static final int CENTER_X = 298;
    private static final int RIGHT_X  = 374;

    // Vertical rhythm (relative to py).
    private static final int HEADER_Y     = 10;
    private static final int HEADER_LINE_Y= 32;
    private static final int TAB_Y        = 39;
    private static final int TAB_H        = 19;
    /**
     * The tab strip spans TAB_Y 39 to 58 (39 + 19), so the columns start below it, and drawTabs
     * puts its separator at CONTENT_Y - 1.
     */
    private static final int CONTENT_Y    = 64;

    /**
     * Lower edge of all three columns; the buy button, clip box, scroll band and description
     * cut-off are all measured upward from it.
     */
    private static final int CONTENT_BOTTOM = 306;

    /**
     * Offsets inside each column header: the title sits at +1 and the underline at +12 base units
     * below CONTENT_Y.
     */
    private static final int SECTION_TITLE_OFFSET = 0;
    private static final int SECTION_LINE_OFFSET  = 12;

    // Palette
    private static final int C_GOLD_BRIGHT = 0xFFE7CF86;
    private static final int C_GOLD        = 0xFFD2A43A;
    private static final int C_GOLD_DIM    = 0xFF8E6526;
    private static final int C_CREAM       = 0xFFFFF4CF;
    private static final int C_TEXT        = 0xFFC7B995;
    private static final int C_TEXT_MID    = 0xFFAF9A69;
    private static final int C_TEXT_DARK   = 0xFF866D49;
    private static final int C_PANEL_BG    = 0xC0070402;
    private static final int C_PANEL_INNER = 0x26020100;
    private static final int C_SEP         = 0x68A07840;
    private static final int C_SLOT_BG     = 0x5C221608;
    private static final int C_BAR_TRACK   = 0xFF0E0A05;
    private static final int C_BAR_TRACK_H = 0xFF181008;

    /**
     * Top-left corner of the panel and its size in real screen pixels, set in m_7856_ and read by
     * every drawing and hit-test helper.
     */
    private int px, py, panelW, panelH;
    private float uiScale = 1.0f;

    /**
     * activeTab picks which entry list all columns, clicks and keys use. selectedItem indexes that
     * list, with -1 meaning nothing is selected.
     */
    private EldrinMage.Tab activeTab = EldrinMage.Tab.IRON_SPELLS;
    private int selectedItem = -1;
    /**
     * Millisecond timestamp until which the buy button shows buyLastResult instead of its normal
     * label; -1 means no feedback yet.
     */
    private long buyFeedbackEnd = -1L;
    private boolean buyLastResult = false;

    /**
     * tabBoxes holds one box per Tab value in enum order, so index i maps to Tab.values()[i].
     * itemBoxes holds one box per entry at its unscrolled grid position.
     */
    private final List<Hitbox> tabBoxes  = new ArrayList<>();
    private final List<Hitbox> itemBoxes = new ArrayList<>();

    // Left offer grid layout (dynamic column packing based on width).
    private int gridCols = 1;
    /**
     * Grid metrics written by rebuildHitboxes in scaled pixels. cellH and gridCols are reused by
     * scrolling, the scroll indicator and keyboard row movement.
     */
    private int slotSize = 0;
    private int colGap = 0;
    private int rowGap = 0;
    private int cellH = 0;
    private int itemLabelMaxW = 0;
    // Vertical scroll state for left offers list.
    private int leftScrollY = 0;
    /**
     * Largest allowed leftScrollY: how many pixels the grid content exceeds its visible height, or
     * 0 when it fits.
     */
    private int leftScrollMax = 0;

    /**
     * Both boxes stay null until the first rebuildHitboxes call; drawBuyButtonInRightColumn and
     * the click handler guard buyHitbox for that case.
     */
    private Hitbox buyHitbox;
    private Hitbox detailItemHitbox;

    // Particle burst system.
    private static final int BURST_MAX = 48;
    /**
     * Parallel arrays form a ring of BURST_MAX particles indexed by the same slot. A burstBirth of
     * 0 marks a slot that was never filled.
     */
    private final long[]  burstBirth  = new long[BURST_MAX];
    private final float[] burstOX     = new float[BURST_MAX];
    private final float[] burstOY     = new float[BURST_MAX];
    private final float[] burstAngle  = new float[BURST_MAX];
    private final float[] burstSpeed  = new float[BURST_MAX];
    private final long[]  burstLife   = new long[BURST_MAX];
    private final int[]   burstRgb    = new int[BURST_MAX];
    /**
     * Counts every particle ever spawned; taken modulo BURST_MAX, it picks the slot to overwrite,
     * so the 49th particle replaces the first.
     */
    private int           burstHead   = 0;

    // Light streak sweeping across the panel.
    private float streakX  = -1f;
    /**
     * A negative streakX means no streak is active. streakVX is in pixels per tick, and nextStreak
     * is the earliest millisecond time a new streak may start.
     */
    private float streakVX = 0f;
    private long  nextStreak = 0L;

    public EldrinMageScreen() { super(Component.m_237113_("Eldrin's Arcane Wares")); }

    /**
     * Fits the panel to the current screen and rebuilds hitboxes, which hold absolute pixel
     * positions and so go stale whenever size or centering changes.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Example: for a 480×270 screen, fw = 0.923 and fh = 0.849, so 0.849 × 0.9 = 0.764 is
        // inside [0.68, 0.92]. The panel becomes 397×243, placed at px 41, py 13. On any screen at
        // least 520×318 the scale caps at 0.92.
        float fw = this.f_96543_ / (float) BASE_W;
        float fh = this.f_96544_ / (float) BASE_H;
        // Shrink UI by ~10% to better fit smaller windows/render areas.
        uiScale = Math.min(0.92f, Math.max(0.68f, Math.min(fw, fh) * 0.9f));
        panelW  = Math.round(BASE_W * uiScale);
        panelH  = Math.round(BASE_H * uiScale);
        px = (this.f_96543_ - panelW) / 2;
        py = (this.f_96544_ - panelH) / 2;
        // Must run after px, py and uiScale are set, because every box it builds is derived from
        // them.
        rebuildHitboxes();
    }

    /**
     * Recomputes every hitbox for the current scale, panel position and activeTab, and re-clamps
     * scroll. Call it after any change to those, as m_7856_ and the tab click do.
     */
    private void rebuildHitboxes() {
        tabBoxes.clear();
        itemBoxes.clear();

        int contentTop = py(CONTENT_Y);
        int contentBottom = py(CONTENT_BOTTOM);

        // Tab buttons.
        int tabX = px + s(PAD);
        int tabW = panelW - s(PAD * 2);
        // Splits the strip width evenly among the tabs after reserving s(4) gaps between
        // neighbours. Integer division can leave a few pixels unused at the right end.
        int eachTabW = (tabW - s(4) * (EldrinMage.Tab.values().length - 1))
                / EldrinMage.Tab.values().length;
        for (int i = 0; i < EldrinMage.Tab.values().length; i++) {
            int x = tabX + i * (eachTabW + s(4));
            tabBoxes.add(new Hitbox(x, py + s(TAB_Y), eachTabW, s(TAB_H)));
        }

        // Left list slots.
        int leftX = px(LEFT_X);
        int leftW = s(LEFT_W);
        int gridY = contentTop + s(20);
        int gridVisibleBottom = contentBottom - s(4);
        int gridHVisible = gridVisibleBottom - gridY;
        slotSize = s(22);
        colGap = s(7);
        rowGap = s(14);
        cellH = slotSize + s(18);
        itemLabelMaxW = s(48);
        // Packs as many slots as fit, then caps at 7. Example at uiScale 0.92: leftW 254, colGap 6
        // and slotSize 20 give (254 + 6) / 26 = 10, capped to 7. At 0.68 it gives (188 + 5) / 20 =
        // 9, so within the allowed scale range the cap decides.
        gridCols = Math.max(1, (leftW + colGap) / (slotSize + colGap));
        gridCols = Math.min(gridCols, 7);
        int totalGridW = gridCols * slotSize + Math.max(0, gridCols - 1) * colGap;
        // Centers the grid in the column. At 0.92, seven slots take 7 × 20 + 6 × 6 = 176 px, so
        // the inset is (254 − 176) / 2 = 39.
        int leftInset = Math.max(0, (leftW - totalGridW) / 2);

        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        for (int i = 0; i < entries.size(); i++) {
            int col = i % gridCols;
            int row = i / gridCols;
            int x = leftX + leftInset + col * (slotSize + colGap);
            int y = gridY + row * cellH;
            itemBoxes.add(new Hitbox(x, y, slotSize, slotSize));
        }
        // Ceiling division: 10 entries over 7 columns gives 9 / 7 + 1 = 2 rows. An empty list is
        // special-cased to 0 rows.
        int rows = entries.isEmpty() ? 0 : ((entries.size() - 1) / gridCols) + 1;
        int contentHeight = rows * cellH;
        // Only whole cells count as content height, so the label under the last row is included in
        // cellH (slot plus s(18)).
        leftScrollMax = Math.max(0, contentHeight - gridHVisible);
        // Keeps an earlier scroll position but clamps it, since a resize or a new tab can shrink
        // leftScrollMax.
        leftScrollY = Math.max(0, Math.min(leftScrollMax, leftScrollY));

        // Right detail slot + buy button.
        int rightX = px(RIGHT_X);
        int rightW = s(RIGHT_W);
        int detailSlot = s(36);
        // Detail slot is horizontally centered in the right column, s(36) below the column top;
        // the buy button sits s(32) above CONTENT_BOTTOM with s(6) side margins.
        detailItemHitbox = new Hitbox(rightX + (rightW - detailSlot) / 2,
                contentTop + s(36), detailSlot, detailSlot);
        buyHitbox = new Hitbox(rightX + s(6), contentBottom - s(32), rightW - s(12), s(26));
    }

    /**
     * The streak advances here, once per tick, so its speed does not depend on frame rate, while
     * drawing happens per frame.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        tickStreak();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Layers are drawn back to front: backdrop, panel, header, tabs, columns, then streak and
        // particles on top of the content, then tooltips above everything.
        m_280273_(g);
        Minecraft mc = Minecraft.m_91087_();
        // Without mc.f_91074_ there is no value to hand to HoryzenStatsSystem.getStats for the
        // coin display, so only the background and superclass pass run.
        if (mc.f_91074_ == null) { super.m_88315_(g, mx, my, pt); return; }

        drawBackdrop(g);
        drawPanel(g);
        drawTopBar(g, mc);
        drawTabs(g, mx, my);
        drawColumns(g, mx, my, mc);
        drawStreak(g);
        drawParticles(g);
        renderHoveredTooltips(g, mx, my);

        super.m_88315_(g, mx, my, pt);
    }

    private void drawBackdrop(GuiGraphics g) {
        // Flat translucent black backdrop.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x92000000);
    }

    private void drawPanel(GuiGraphics g) {
        long t = System.currentTimeMillis();
        // Border alpha oscillates between 90 and 150 (120 ± 30) on a sine of time, giving a slow
        // pulse of about 6.9 s.
        int borderAlpha = 120 + (int)(Math.sin(t / 1100.0) * 30);

        // Outer border.
        g.m_280509_(px - 1, py - 1, px + panelW + 1, py + panelH + 1,
                (borderAlpha << 24) | 0x8E6A33);
        // Main panel fill.
        g.m_280509_(px, py, px + panelW, py + panelH, C_PANEL_BG);
        // Inner panel.
        g.m_280509_(px + 1, py + 1, px + panelW - 1, py + panelH - 1, C_PANEL_INNER);
        // Top accent band.
        g.m_280509_(px + 1, py + 1, px + panelW - 1, py + s(22), 0x26120803);
        // Top highlight.
        g.m_280509_(px + s(18), py + 1, px + panelW - s(18), py + 2, 0x28D5AB55);

        // Corner brackets: 1px gold arms plus a small dim dot inside each corner.
        int oa = 95 + (int)(Math.sin(t / 650.0) * 45);
        // Bracket alpha swings 50 to 140; the inner dots use a third of that, so they stay fainter
        // while pulsing in step.
        int mainC = (oa << 24) | 0xC79B2D;
        int dimC  = ((oa / 3) << 24) | 0xD5B059;
        int ss = s(14); // arm length

        // Top-left
        g.m_280509_(px + 2,      py + 2,      px + 2 + ss,   py + 3,          mainC);
        g.m_280509_(px + 2,      py + 2,      px + 3,          py + 2 + ss,  mainC);
        g.m_280509_(px + s(5),   py + s(5),   px + s(7),    py + s(7),     dimC);
        // Top-right
        g.m_280509_(px + panelW - 2 - ss, py + 2,      px + panelW - 2, py + 3,           mainC);
        g.m_280509_(px + panelW - 3,      py + 2,      px + panelW - 2, py + 2 + ss,      mainC);
        g.m_280509_(px + panelW - s(7),   py + s(5),   px + panelW - s(5), py + s(7),     dimC);
        // Bottom-left
        g.m_280509_(px + 2,      py + panelH - 3,      px + 2 + ss,   py + panelH - 2,     mainC);
        g.m_280509_(px + 2,      py + panelH - 2 - ss, px + 3,          py + panelH - 2,     mainC);
        g.m_280509_(px + s(5),   py + panelH - s(7),   px + s(7),       py + panelH - s(5),  dimC);
        // Bottom-right
        g.m_280509_(px + panelW - 2 - ss, py + panelH - 3,      px + panelW - 2, py + panelH - 2,     mainC);
        g.m_280509_(px + panelW - 3,      py + panelH - 2 - ss, px + panelW - 2, py + panelH - 2,     mainC);
        g.m_280509_(px + panelW - s(7),   py + panelH - s(7),   px + panelW - s(5), py + panelH - s(5),  dimC);
    }

    private void drawTopBar(GuiGraphics g, Minecraft mc) {
        // Coins are read fresh every frame, so the header updates as soon as the stats change.
        int coins = HoryzenStatsSystem.getStats(mc.f_91074_).getCoins();
        drawScaledText(g, "Eldrin's Arcane Wares", px(LEFT_X), py(HEADER_Y - 1),  C_GOLD_BRIGHT,   0.96f);
        drawScaledText(g, "Coins",                  px(LEFT_X), py(HEADER_Y + 13), C_TEXT_MID,       0.80f);
        // fmtInt adds grouping commas, so 12345 shows as 12,345 after the "Coins" label.
        drawScaledText(g, fmtInt(coins),            px(LEFT_X + 33), py(HEADER_Y + 13), 0xFFC89030, 0.80f);
        hline(g, px(LEFT_X), py(HEADER_LINE_Y), panelW - s(PAD * 2), C_SEP);
    }

    private void drawTabs(GuiGraphics g, int mx, int my) {
        for (int i = 0; i < EldrinMage.Tab.values().length; i++) {
            EldrinMage.Tab tab = EldrinMage.Tab.values()[i];
            Hitbox h = tabBoxes.get(i);
            boolean sel  = tab == activeTab;
            // Hover is ignored on the selected tab, so it always keeps the selected style.
            boolean hov  = !sel && h.contains(mx, my);
            int border = sel ? C_GOLD : (hov ? 0xAA946626 : 0x5A5E401A);
            int bg     = sel ? 0xA8140C04 : (hov ? 0x700C0602 : 0x34070301);
            g.m_280509_(h.x, h.y, h.x + h.w, h.y + h.h, border);
            g.m_280509_(h.x + 1, h.y + 1, h.x + h.w - 1, h.y + h.h - 1, bg);
            // Gold band top on selected tab.
            if (sel) g.m_280509_(h.x + 1, h.y, h.x + h.w - 1, h.y + 1, 0xFFD8AE56);
            // Tab labels multiply their scale by uiScale because centeredScaledTextInBox scales
            // both text and its position, unlike drawScaledText calls, which pass fixed factors.
            centeredScaledTextInBox(g, tab.label, h.x, h.y, h.w, h.h,
                    sel ? C_CREAM : (hov ? 0xFFD6C894 : C_TEXT_DARK), 0.76f * uiScale);
        }
        hline(g, px(LEFT_X), py(CONTENT_Y - 1), panelW - s(PAD * 2), C_SEP);
    }

    private void drawColumns(GuiGraphics g, int mx, int my, Minecraft mc) {
        int contentTop = py(CONTENT_Y);
        int contentBottom = py(CONTENT_BOTTOM);

        // Vertical dividers between columns.
        int centerDividerX = px(CENTER_X) - s(4);
        int rightDividerX = px(RIGHT_X) - s(4);
        long t = System.currentTimeMillis();
        // Divider alpha pulses between 18 and 58 (38 ± 20).
        int va = 38 + (int)(Math.sin(t / 900.0) * 20);
        g.m_280509_(centerDividerX, contentTop, centerDividerX + 1, contentBottom, (va << 24) | 0xA07840);
        g.m_280509_(rightDividerX, contentTop, rightDividerX + 1, contentBottom, (va << 24) | 0xA07840);

        drawLeftColumn(g, mx, my);
        drawCenterColumn(g);
        drawRightColumn(g, mx, my, mc);
    }

    private void drawLeftColumn(GuiGraphics g, int mx, int my) {
        int lx = px(LEFT_X);
        int ly = py(CONTENT_Y);
        int lw = s(LEFT_W);

        drawScaledText(g, "Offer", lx, ly + s(SECTION_TITLE_OFFSET + 1), C_GOLD_BRIGHT, 0.80f);
        hline(g, lx, ly + s(SECTION_LINE_OFFSET), lw, C_SEP);
        // Clip list drawing so scrolled items stay within intended offers area.
        int scX1 = lx;
        int scY1 = py(CONTENT_Y + 18);
        int scX2 = lx + lw;
        int scY2 = py(CONTENT_BOTTOM - 4);
        // The clip rectangle starts at CONTENT_Y + 18, just under the "Offer" underline, so
        // scrolled slots and labels cannot overdraw the header.
        g.m_280588_(scX1, scY1, scX2, scY2);

        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        int yOff = -leftScrollY;
        long now = System.currentTimeMillis();
        // Bounded by both lists in case itemBoxes was built for a different entry count than
        // getEntries now returns.
        for (int i = 0; i < itemBoxes.size() && i < entries.size(); i++) {
            EldrinMage.ShopEntry entry = entries.get(i);
            Hitbox base = itemBoxes.get(i);
            // Stored boxes are unscrolled; subtracting leftScrollY here must match the same shift
            // in the click handler and renderHoveredTooltips, or clicks land on the wrong item.
            Hitbox h = new Hitbox(base.x, base.y + yOff, base.w, base.h);
            boolean sel = i == selectedItem;
            boolean hov = !sel && h.contains(mx, my);
            drawItemSlot(g, h, getDisplayStack(entry), sel, hov, now);
            int labelY = h.y + h.h + s(5);
            // Labels are cut to itemLabelMaxW (s(48)) with "..." so neighbouring labels in a row
            // do not overlap.
            String name = trimW(getEntryDisplayName(entry), itemLabelMaxW);
            centeredScaledText(g, name, h.x + h.w / 2, labelY,
                    sel ? C_CREAM : (hov ? C_TEXT : C_TEXT_DARK), 0.64f * uiScale);
        }
        // Clipping must end before the scroll indicator, which sits at lx + lw + s(2), outside the
        // clip box.
        g.m_280618_();
        if (leftScrollMax > 0) {
            int indX = lx + lw + s(2);
            int indY1 = py(CONTENT_Y + 16);
            int indY2 = py(CONTENT_BOTTOM - 4);
            int indH = indY2 - indY1;
            int rows = entries.isEmpty() ? 0 : ((entries.size() - 1) / gridCols) + 1;
            int contentHeight = rows * cellH;
            g.m_280509_(indX, indY1, indX + s(2), indY2, 0x28A07840);
            // Thumb height is indH scaled by visible/content ratio, minimum s(8). Example: indH
            // 160 and content 320 give an 80 px thumb. At leftScrollY = leftScrollMax it ends
            // flush at indY2.
            int thumbH = Math.max(s(8), (int)(indH * ((float)indH / Math.max(indH, contentHeight))));
            int thumbY = indY1 + (int)((float)(indH - thumbH) * leftScrollY / leftScrollMax);
            g.m_280509_(indX, thumbY, indX + s(2), thumbY + thumbH, 0xBBD4A050);
        }
    }

    private void drawCenterColumn(GuiGraphics g) {
        int cx = px(CENTER_X);
        int cy = py(CONTENT_Y);
        int cw = s(CENTER_W);

        drawScaledText(g, "Selection", cx, cy + s(SECTION_TITLE_OFFSET + 1), C_GOLD_BRIGHT, 0.80f);
        hline(g, cx, cy + s(SECTION_LINE_OFFSET), cw, C_SEP);

        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        // The bounds check covers both -1 and an index left over from a longer list.
        EldrinMage.ShopEntry entry = (selectedItem >= 0 && selectedItem < entries.size())
                ? entries.get(selectedItem) : null;

        if (entry == null) {
            centeredScaledText(g, "Choose an offer", cx + cw / 2, py(124), C_TEXT_DARK, 0.80f * uiScale);
            return;
        }

        centeredScaledText(g, trimW(getEntryDisplayName(entry), cw - s(12)), cx + cw / 2, py(82),
                C_CREAM, 0.84f * uiScale);

        drawScaledText(g, "Price", cx + s(8), py(102), C_TEXT_DARK, 0.76f);
        drawScaledText(g, fmtInt(entry.price()), cx + s(48), py(102), 0xFFC89030, 0.76f);

        hline(g, cx + s(6), py(114), cw - s(12), 0x30A07840);

        // Wrapping uses the column width minus s(18) and the same scale used to draw, so measured
        // and drawn widths agree.
        int wrapWidth = cw - s(18);
        List<String> wrapped = new ArrayList<>();
        for (String line : entry.description()) {
            wrapped.addAll(wrapText(line, wrapWidth, 0.74f * uiScale));
        }
        int dy = py(124);
        int maxY = py(CONTENT_BOTTOM - 10);
        for (String line : wrapped) {
            // Lines past CONTENT_BOTTOM - 10 are dropped rather than drawn over the panel edge.
            if (dy > maxY) break;
            centeredScaledText(g, line, cx + cw / 2, dy, C_TEXT, 0.74f * uiScale);
            dy += s(11);
        }
    }

    private void drawRightColumn(GuiGraphics g, int mx, int my, Minecraft mc) {
        int rx = px(RIGHT_X);
        int ry = py(CONTENT_Y);
        int rw = s(RIGHT_W);

        drawScaledText(g, "Item", rx, ry + s(SECTION_TITLE_OFFSET + 1), C_GOLD_BRIGHT, 0.80f);
        hline(g, rx, ry + s(SECTION_LINE_OFFSET), rw, C_SEP);

        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        EldrinMage.ShopEntry entry = (selectedItem >= 0 && selectedItem < entries.size())
                ? entries.get(selectedItem) : null;

        if (entry == null) {
            centeredScaledText(g, "No item selected", rx + rw / 2, py(124), C_TEXT_DARK, 0.80f * uiScale);
            return;
        }

        // Selected item showcase slot.
        ItemStack stack = getDisplayStack(entry);
        boolean hover = detailItemHitbox.contains(mx, my);
        if (hover) {
            g.m_280509_(detailItemHitbox.x - s(3), detailItemHitbox.y - s(3),
                    detailItemHitbox.x + detailItemHitbox.w + s(3),
                    detailItemHitbox.y + detailItemHitbox.h + s(3), 0x22E2C87A);
        }
        slot(g, detailItemHitbox.x, detailItemHitbox.y, detailItemHitbox.w, 255);
        com.mojang.blaze3d.vertex.PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Items render at 16×16 units, so scaling by w / 16 fills the slot. At uiScale 0.92 the
        // slot is 33 px, giving a scale of 2.0625.
        float itemScale = detailItemHitbox.w / 16.0f;
        float itemX = detailItemHitbox.x + (detailItemHitbox.w - 16.0f * itemScale) / 2.0f;
        float itemY = detailItemHitbox.y + (detailItemHitbox.h - 16.0f * itemScale) / 2.0f;
        pose.m_252880_(itemX, itemY, 0);
        pose.m_85841_(itemScale, itemScale, 1f);
        g.m_280480_(stack, 0, 0);
        // Pop restores the pose so the scale and translation do not leak into the text drawn next.
        pose.m_85849_();

        centeredScaledText(g, trimW(getEntryDisplayName(entry), rw - s(8)),
                rx + rw / 2, detailItemHitbox.y + detailItemHitbox.h + s(10), C_CREAM, 0.72f * uiScale);

        drawBuyButtonInRightColumn(g, mx, my);
    }

    private void drawBuyButtonInRightColumn(GuiGraphics g, int mx, int my) {
        // Guard for drawing before the first rebuildHitboxes call.
        if (buyHitbox == null) return;
        boolean hover = buyHitbox.contains(mx, my);
        // Feedback styling takes priority over hover until buyFeedbackEnd passes; the success and
        // failure palettes follow buyLastResult.
        boolean feedback = buyFeedbackEnd > System.currentTimeMillis();

        int border, bgOuter, bgInner, topGlow, bottomShade, textColor;
        if (feedback) {
            if (buyLastResult) {
                border = 0xFFE3C46F; bgOuter = 0xB01B1206; bgInner = 0x9A2A1A0A;
                topGlow = 0x55F0D48B; bottomShade = 0x3A120902; textColor = C_CREAM;
            } else {
                border = 0xFFD69D61; bgOuter = 0xA61A0804; bgInner = 0x90240A05;
                topGlow = 0x40D89050; bottomShade = 0x3A120902; textColor = 0xFFE7C79B;
            }
        } else if (hover) {
            border = 0xFFF0CF7A; bgOuter = 0xB01B0D04; bgInner = 0x98251208;
            topGlow = 0x42E6C872; bottomShade = 0x3A120902; textColor = C_CREAM;
        } else {
            border = 0xFFD4A050; bgOuter = 0x86120803; bgInner = 0x72190C05;
            topGlow = 0x22D0B060; bottomShade = 0x30100602; textColor = C_TEXT;
        }

        g.m_280509_(buyHitbox.x, buyHitbox.y, buyHitbox.x + buyHitbox.w, buyHitbox.y + buyHitbox.h, border);
        g.m_280509_(buyHitbox.x + 1, buyHitbox.y + 1, buyHitbox.x + buyHitbox.w - 1, buyHitbox.y + buyHitbox.h - 1, bgOuter);
        g.m_280509_(buyHitbox.x + 2, buyHitbox.y + 2, buyHitbox.x + buyHitbox.w - 2, buyHitbox.y + buyHitbox.h - 2, bgInner);
        g.m_280509_(buyHitbox.x + 2, buyHitbox.y + 2, buyHitbox.x + buyHitbox.w - 2, buyHitbox.y + 3, topGlow);
        g.m_280509_(buyHitbox.x + 2, buyHitbox.y + buyHitbox.h - 3, buyHitbox.x + buyHitbox.w - 2, buyHitbox.y + buyHitbox.h - 2, bottomShade);

        if (hover || feedback) {
            g.m_280509_(buyHitbox.x + 3, buyHitbox.y + 3, buyHitbox.x + 4, buyHitbox.y + buyHitbox.h - 3, 0x18FFF0B0);
            g.m_280509_(buyHitbox.x + buyHitbox.w - 4, buyHitbox.y + 3, buyHitbox.x + buyHitbox.w - 3, buyHitbox.y + buyHitbox.h - 3, 0x10FFF0B0);
        }

        String txt = "Purchase";
        // During feedback the label reports buyLastResult; otherwise it reads "Purchase".
        if (feedback) txt = buyLastResult ? "Purchase Complete" : "Not Enough Coins";
        centeredScaledTextInBox(g, txt, buyHitbox.x, buyHitbox.y, buyHitbox.w, buyHitbox.h, textColor, 0.76f * uiScale);
    }

    private void drawItemSlot(GuiGraphics g, Hitbox h, ItemStack stack, boolean sel, boolean hover, long t) {
        if (sel) {
            // Soft cream-gold halo.
            int glow = 18 + (int)(Math.sin(t / 260.0) * 7);
            // Halo alpha pulses between 11 and 25 (18 ± 7); the max with 0 keeps the shifted alpha
            // from going negative.
            g.m_280509_(h.x - 1, h.y - 1, h.x + h.w + 1, h.y + h.h + 1, (Math.max(0, glow) << 24) | 0xE2C87A);
        } else if (hover) {
            g.m_280509_(h.x - 1, h.y - 1, h.x + h.w + 1, h.y + h.h + 1, 0x22D4A050);
        }
        slot(g, h.x, h.y, h.w, 255);

        com.mojang.blaze3d.vertex.PoseStack pose = g.m_280168_();
        pose.m_85836_();
        float itemScale = h.w / 16.0f;
        float itemX = h.x + (h.w - 16.0f * itemScale) / 2.0f;
        float itemY = h.y + (h.h - 16.0f * itemScale) / 2.0f;
        pose.m_252880_(itemX, itemY, 0);
        pose.m_85841_(itemScale, itemScale, 1f);
        g.m_280480_(stack, 0, 0);
        pose.m_85849_();
    }

    /**
     * Offer slots are tested first with the same scroll shift as drawing, and the first hit wins
     * and returns. The detail slot tooltip shows only while a valid selection exists.
     */
    private void renderHoveredTooltips(GuiGraphics g, int mx, int my) {
        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        int yOff = -leftScrollY;
        for (int i = 0; i < itemBoxes.size() && i < entries.size(); i++) {
            Hitbox base = itemBoxes.get(i);
            Hitbox shifted = new Hitbox(base.x, base.y + yOff, base.w, base.h);
            if (shifted.contains(mx, my)) {
                g.m_280153_(f_96547_, getDisplayStack(entries.get(i)), mx, my);
                return;
            }
        }
        if (selectedItem >= 0 && selectedItem < entries.size() && detailItemHitbox.contains(mx, my)) {
            g.m_280153_(f_96547_, getDisplayStack(entries.get(selectedItem)), mx, my);
        }
    }

    /**
     * Clicks are tested in order: tabs, then offer slots, then the buy button. Each hit consumes
     * the event and spawns a particle burst at the cursor, and unhandled clicks go to the
     * superclass.
     */
    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        for (int i = 0; i < tabBoxes.size(); i++) {
            if (tabBoxes.get(i).contains(mx, my)) {
                activeTab = EldrinMage.Tab.values()[i];
                // Selection and scroll reset before rebuildHitboxes, because the new tab's list
                // has a different size and layout.
                selectedItem = -1;
                leftScrollY = 0;
                rebuildHitboxes();
                spawnBurst((float) mx, (float) my, 12, 1.0f);
                return true;
            }
        }
        int yOff = -leftScrollY;
        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        for (int i = 0; i < itemBoxes.size() && i < entries.size(); i++) {
            Hitbox base = itemBoxes.get(i);
            Hitbox shifted = new Hitbox(base.x, base.y + yOff, base.w, base.h);
            if (shifted.contains(mx, my)) {
                // Selecting also scrolls the list so that a partly hidden slot moves fully into
                // view.
                selectedItem = i;
                ensureSelectedVisible();
                spawnBurst((float) mx, (float) my, 10, 0.85f);
                return true;
            }
        }
        // The null check covers a click arriving before the first rebuild.
        if (buyHitbox != null && buyHitbox.contains(mx, my)) {
            attemptBuy();
            spawnBurst((float) mx, (float) my, 18, 1.15f);
            return true;
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Mouse wheel scrolling for left offers list.
        if (leftScrollMax > 0 && mx >= px(LEFT_X) && mx < px(296)
                && my >= py(CONTENT_Y + 16) && my < py(CONTENT_BOTTOM - 4)) {
            // Each wheel step moves s(14) pixels, which is 13 at uiScale 0.92. A positive delta
            // lowers leftScrollY, and the result is clamped to [0, leftScrollMax].
            leftScrollY = Math.max(0, Math.min(leftScrollMax, leftScrollY - (int)(delta * s(14))));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Key 256 closes the screen. Each following pair of codes moves the selection by one entry or
     * by one grid row (gridCols), only when the target index stays inside the list. The last pair
     * calls attemptBuy.
     */
    @Override
    public boolean m_7933_(int key, int scan, int mod) {
        if (key == 256) { m_7379_(); return true; }
        int size;
        size = EldrinMage.getEntries(activeTab).size();
        if ((key == 263 || key == 65) && selectedItem > 0) { selectedItem--; ensureSelectedVisible(); return true; }
        // From no selection (-1), this step selects index 0 when the list is non-empty.
        if ((key == 262 || key == 68) && selectedItem + 1 < size) { selectedItem++; ensureSelectedVisible(); return true; }
        if ((key == 265 || key == 87) && selectedItem - gridCols >= 0) { selectedItem -= gridCols; ensureSelectedVisible(); return true; }
        // From -1 with seven columns this lands on index 6, so row movement from an empty
        // selection skips to the end of the first row.
        if ((key == 264 || key == 83) && selectedItem + gridCols < size) { selectedItem += gridCols; ensureSelectedVisible(); return true; }
        if (key == 257 || key == 32) { attemptBuy(); return true; }
        return super.m_7933_(key, scan, mod);
    }

    /**
     * Scrolls by the minimum needed so the whole cell of selectedItem lies between the scroll
     * band's top and bottom. Example: a cell at currentY 300 with cellH 37 and bottom 320 raises
     * leftScrollY by 17, then the clamp applies.
     */
    private void ensureSelectedVisible() {
        if (selectedItem < 0 || selectedItem >= itemBoxes.size()) {
            return;
        }
        Hitbox base = itemBoxes.get(selectedItem);
        int top = py(CONTENT_Y + 16);
        int bottom = py(CONTENT_BOTTOM - 4);
        int currentY = base.y - leftScrollY;
        if (currentY < top) {
            leftScrollY -= (top - currentY);
        } else if (currentY + cellH > bottom) {
            leftScrollY += (currentY + cellH - bottom);
        }
        leftScrollY = Math.max(0, Math.min(leftScrollMax, leftScrollY));
    }

    /**
     * Does nothing without mc.f_91074_ or a valid selection. Otherwise it starts 700 ms of
     * feedback and compares local coins with the price: enough coins sends the buy request and
     * shows success at once, too few shows failure and sends nothing.
     */
    private void attemptBuy() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        List<EldrinMage.ShopEntry> entries = EldrinMage.getEntries(activeTab);
        if (selectedItem < 0 || selectedItem >= entries.size()) return;
        EldrinMage.ShopEntry entry = entries.get(selectedItem);
        buyFeedbackEnd = System.currentTimeMillis() + 700L;
        if (HoryzenStatsSystem.getStats(mc.f_91074_).getCoins() >= entry.price()) {
            EldrinMageNetwork.sendBuyRequest(entry.id());
            buyLastResult = true;
        } else {
            buyLastResult = false;
        }
    }

    /**
     * Restarts the 700 ms feedback window with the given outcome, replacing the local result
     * attemptBuy set.
     */
    public void onBuyResult(boolean success) {
        buyFeedbackEnd = System.currentTimeMillis() + 700L;
        buyLastResult = success;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Builds a new stack from entry.stack().get() on every call, so drawing, naming and tooltips
     * each work on their own instance.
     */
    private ItemStack getDisplayStack(EldrinMage.ShopEntry entry) {
        ItemStack stack = entry.stack().get().m_41777_();
        stack.m_41787_();
        return stack;
    }

    /**
     * Names come from the stack's display name, so a label changes when the stack returned for the
     * entry changes.
     */
    private String getEntryDisplayName(EldrinMage.ShopEntry entry) {
        return getDisplayStack(entry).m_41786_().getString();
    }

    // ── Particle Burst ──────────────────────────────────────────────────────────

    private void spawnBurst(float ox, float oy, int count, float speedScale) {
        // Writes count particles into the ring, all born now at the cursor with random direction,
        // speed and lifetime. When more than BURST_MAX are alive, the oldest are overwritten.
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            int slot = burstHead % BURST_MAX;
            burstBirth[slot]  = now;
            burstOX[slot]     = ox;
            burstOY[slot]     = oy;
            burstAngle[slot]  = (float)(Math.random() * Math.PI * 2.0);
            // Speed is 0.6 to 2.4 times speedScale. Lifetime is 500 to 900 ms.
            burstSpeed[slot]  = (float)(0.6 + Math.random() * 1.8) * speedScale;
            burstLife[slot]   = 500L + (long)(Math.random() * 400);
            double r = Math.random();
            // The four colours are picked with probabilities 45%, 25%, 18% and 12% from one random
            // draw.
            burstRgb[slot] = r < 0.45 ? 0xF0C870 : r < 0.7 ? 0xFFE8A0 : r < 0.88 ? 0xC07828 : 0xD49030;
            burstHead++;
        }
    }

    /**
     * Draws 22 ambient one-pixel motes whose positions and alpha come from time alone, so they
     * need no stored state, then draws every live burst particle.
     */
    private void drawParticles(GuiGraphics g) {
        long now = System.currentTimeMillis();
        // Ambient floaters.
        for (int i = 0; i < 22; i++) {
            // A per-index phase keeps the motes out of step; the sine and cosine are mapped from
            // [-1, 1] to [0, 1], which keeps each mote inside the panel, inset by s(8)
            // horizontally and s(6) vertically.
            double seed = i * 7.31;
            int ppx = px + s(8) + (int)(((Math.sin(now / 4200.0 + seed) + 1.0) * 0.5) * (panelW - s(16)));
            int ppy = py + s(6) + (int)(((Math.cos(now / 6200.0 + seed * 0.7) + 1.0) * 0.5) * (panelH - s(12)));
            int al = 4 + (int)(Math.abs(Math.sin(now / 2400.0 + seed)) * 22);
            int col = (al << 24) | (i % 2 == 0 ? 0xD4A050 : 0x906020);
            g.m_280509_(ppx, ppy, ppx + 1, ppy + 1, col);
        }
        // Click bursts.
        for (int i = 0; i < BURST_MAX; i++) {
            // Slots never written still hold a birth of 0 and are skipped.
            if (burstBirth[i] == 0L) continue;
            long age = now - burstBirth[i];
            if (age > burstLife[i]) continue;
            float t = (float) age / burstLife[i];
            // Alpha rises over the first quarter of life and then fades. Example: at t = 0.25 it
            // is 0.75 (150 of 200), and at t = 0.5 it is 0.5 (100).
            float a = Math.min(1f, t * 4f) * (1f - t);
            int ia = (int)(a * 200);
            if (ia <= 0) continue;
            // Distance grows linearly with age in 80 ms units. Example: speed 1.0 at 400 ms
            // travels 5 px.
            float dist = burstSpeed[i] * age / 80f;
            int bpx = (int)(burstOX[i] + Math.cos(burstAngle[i]) * dist);
            // The squared term lifts particles upward faster as they age; at 400 ms it is 0.4 × 5
            // × 5 = 10 px.
            int bpy = (int)(burstOY[i] + Math.sin(burstAngle[i]) * dist - 0.4f * (age / 80f) * (age / 80f));
            g.m_280509_(bpx, bpy, bpx + 1, bpy + 1, (ia << 24) | burstRgb[i]);
        }
    }

    // ── Light Streak ────────────────────────────────────────────────────────────

    private void tickStreak() {
        // Starts a streak s(60) left of the panel when none is active and nextStreak has passed,
        // with a speed of 3.2 to 5.2 px per tick. The next one is scheduled 4.2 to 9.4 s later,
        // and the streak is marked idle once it passes s(60) beyond the right edge.
        long now = System.currentTimeMillis();
        if (streakX < 0 && now > nextStreak) {
            streakX  = px - s(60);
            streakVX = 3.2f + (float)(Math.random() * 2.0);
            nextStreak = now + 4200L + (long)(Math.random() * 5200);
        }
        if (streakX >= 0) {
            streakX += streakVX;
            if (streakX > px + panelW + s(60)) streakX = -1f;
        }
    }

    /**
     * Draws a one-pixel-high streak of s(70) pixels a third of the way down the panel. Pixels
     * outside the panel are skipped.
     */
    private void drawStreak(GuiGraphics g) {
        if (streakX < 0) return;
        int sy   = py + panelH / 3;
        int len  = s(70);
        int sx   = (int) streakX;
        // Progress runs from 0 to 1 across the panel plus one streak length on each side. Fade
        // ramps up over the first quarter and down over the last; mid-sweep the peak alpha is 18.
        float progress = (float)(sx - px + len) / (panelW + 2 * len);
        float fade = Math.min(1f, Math.min(progress * 4, (1f - progress) * 4));
        int aa = (int)(fade * 18);
        if (aa <= 0) return;
        for (int i = 0; i < len; i++) {
            int px2 = sx - len / 2 + i;
            if (px2 < px || px2 >= px + panelW) continue;
            // A half-sine envelope makes the streak brightest at its middle and zero at both ends.
            float env = (float) Math.sin((float) i / len * Math.PI);
            int ia = (int)(env * aa);
            if (ia <= 0) continue;
            g.m_280509_(px2, sy, px2 + 1, sy + 1, (ia << 24) | 0xE2C87A);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────

    private int s(int v) {
        // Converts base units to pixels. Example: s(14) at uiScale 0.92 is round(12.88) = 13.
        return Math.round(v * uiScale);
    }

    /**
     * px and py turn base offsets into absolute positions by adding the scaled offset to the panel
     * corner.
     */
    private int px(int rel) {
        return px + s(rel);
    }

    private int py(int rel) {
        return py + s(rel);
    }

    /**
     * Draws a one-pixel line plus a faint line just below it.
     */
    private void hline(GuiGraphics g, int x, int y, int w, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        // Shadow below.
        g.m_280509_(x, y + 1, x + w, y + 2, 0x18C8A060);
    }

    /**
     * Translates before scaling, so x and y are real screen pixels and only the glyphs shrink; the
     * scale is used as given, without uiScale.
     */
    private void drawScaledText(GuiGraphics g, String text, int x, int y, int color, float scale) {
        com.mojang.blaze3d.vertex.PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_85841_(scale, scale, 1f);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        pose.m_85849_();
    }

    private void centeredScaledText(GuiGraphics g, String text, int cx, int y, int color, float scale) {
        com.mojang.blaze3d.vertex.PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1f);
        // Scaling happens before positioning, so coordinates are divided by scale. Example: cx
        // 100, text width 40, scale 0.5 gives drawX (100 − 10) / 0.5 = 180, which lands at 90 on
        // screen, so the text spans 90 to 110.
        int drawX = (int)((cx - (f_96547_.m_92895_(text) * scale / 2f)) / scale);
        int drawY = (int)(y / scale);
        g.m_280056_(f_96547_, text, drawX, drawY, color, false);
        pose.m_85849_();
    }

    /**
     * Centers on both axes using the font's line height scaled like the width, then divides by
     * scale for the scaled pose, as in centeredScaledText.
     */
    private void centeredScaledTextInBox(GuiGraphics g, String text, int x, int y, int w, int h, int color, float scale) {
        com.mojang.blaze3d.vertex.PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1f);
        float textW = f_96547_.m_92895_(text) * scale;
        float textH = f_96547_.f_92710_ * scale;
        int drawX = (int)((x + (w - textW) / 2f) / scale);
        int drawY = (int)((y + (h - textH) / 2f) / scale);
        g.m_280056_(f_96547_, text, drawX, drawY, color, false);
        pose.m_85849_();
    }

    /**
     * Draws a bevelled square: dim gold on the top and left edges, dark track colour on the bottom
     * and right, and an inner fill at half the requested alpha. sa replaces each palette colour's
     * own alpha.
     */
    private void slot(GuiGraphics g, int x, int y, int size, int alpha) {
        g.m_280509_(x, y, x + size, y + size, sa(C_SLOT_BG, alpha));
        g.m_280509_(x, y, x + size, y + 1, sa(C_GOLD_DIM, alpha));
        g.m_280509_(x, y, x + 1, y + size, sa(C_GOLD_DIM, alpha));
        g.m_280509_(x + size - 1, y, x + size, y + size, sa(C_BAR_TRACK, alpha));
        g.m_280509_(x, y + size - 1, x + size, y + size, sa(C_BAR_TRACK, alpha));
        g.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, sa(C_BAR_TRACK_H, alpha / 2));
    }

    /**
     * Text that already fits is returned unchanged. Otherwise characters are removed from the end
     * until text plus "..." fits, and if nothing fits only "..." is returned.
     */
    private String trimW(String text, int maxW) {
        if (f_96547_.m_92895_(text) <= maxW) return text;
        String ell = "...";
        String out = text;
        while (!out.isEmpty() && f_96547_.m_92895_(out + ell) > maxW) {
            out = out.substring(0, out.length() - 1);
        }
        return out + ell;
    }

    /**
     * Greedy word wrap on single spaces, measured at the given scale. A null or empty line yields
     * one empty line so blank description lines keep their spacing. A single word wider than
     * maxWidth goes on its own line without being split.
     */
    private List<String> wrapText(String text, int maxWidth, float scale) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            lines.add("");
            return lines;
        }
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String test = current.isEmpty() ? word : current + " " + word;
            int scaledWidth = Math.round(f_96547_.m_92895_(test) * scale);
            if (scaledWidth <= maxWidth) {
                current.setLength(0);
                current.append(test);
            } else if (!current.isEmpty()) {
                lines.add(current.toString());
                current.setLength(0);
                current.append(word);
            } else {
                lines.add(word);
            }
        }
        if (!current.isEmpty()) lines.add(current.toString());
        return lines;
    }

    /**
     * Locale.US fixes the grouping separator to a comma whatever the system locale is.
     */
    private String fmtInt(int i) { return String.format(Locale.US, "%,d", i); }

    /**
     * Keeps the low 24 colour bits and replaces alpha with the override clamped to 0 to 255.
     */
    private int sa(int rgbOrArgb, int alphaOverride) {
        int rgb = rgbOrArgb & 0x00FFFFFF;
        int a   = Math.max(0, Math.min(255, alphaOverride));
        return (a << 24) | rgb;
    }

    /**
     * Immutable pixel rectangle used for hit tests and as drawing bounds.
     */
    private static class Hitbox {
        final int x, y, w, h;
        Hitbox(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
        boolean contains(double mx, double my) {
            // Both edges are inclusive, so a box of width w accepts w + 1 pixel columns, and
            // adjacent boxes with no gap would both match on their shared edge.
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }
}
