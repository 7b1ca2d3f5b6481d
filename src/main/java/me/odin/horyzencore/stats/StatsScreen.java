/*
 * Draws a client-side level-up panel where the player spreads pending points over eight
 * attributes, previews the resulting level, gold cost and derived stats, and sends the allocation
 * to the server. The overridden layout method sizes and centres the panel and builds the click
 * hitboxes, which both the click handler and the row renderers read, so it has to run before
 * either of them. Clicks change only the eight pending counters. Each frame the renderer fetches
 * fresh stats from HoryzenStatsSystem, zeroes the counters if pendingClear is raised, and redraws
 * every section from them.
 */
package me.odin.horyzencore.stats;

import java.util.Locale;

import me.odin.horyzencore.Horyzencore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class StatsScreen extends Screen {

    /**
     * Volatile so a write from another thread is seen by the render loop; the next render that
     * finds it true zeroes all pending counters and lowers it again.
     */
    public static volatile boolean pendingClear = false;

    /**
     * Top-left corner of the centred panel in screen pixels, recomputed on every layout pass.
     */
    private int x, y;
    /**
     * Unscaled panel size; every layout constant below is measured inside this 430 by 323 space
     * before uiScale is applied.
     */
    private final int baseW = 430, baseH = 323;
    private int panelW, panelH;
    private float uiScale;

    /**
     * Points the player has queued per attribute but not yet bought; they start at zero and never
     * go negative because the minus buttons only act above zero.
     */
    private int pKraft = 0, pStaerke = 0, pRuestung = 0, pIntelligenz = 0, pDexterity = 0, pAgility = 0, pMind = 0, pConstitution = 0;
    /**
     * Minus and plus hitboxes for each attribute row, plus the confirm button; they stay null
     * until the layout method runs.
     */
    private Hitbox mnVit, plVit, mnStr, plStr, mnArm, plArm, mnInt, plInt, mnDex, plDex, mnAgi, plAgi, mnMnd, plMnd, mnCon, plCon, confirm;

    /**
     * Axis-aligned click area in absolute screen pixels, used both for hit testing and as the
     * rectangle the buttons are drawn into.
     */
    private static class Hitbox {
        final int x, y, w, h;
        Hitbox(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
        /**
         * Edges are inclusive, so a box at x=10 with w=10 accepts mouse x from 10 through 20.
         */
        boolean contains(double mx, double my) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    }

    // Layout constants in unscaled panel coordinates.
    private static final int BW = 14, BH = 14;
    /**
     * MX and PX are the minus and plus button columns; row i sits at ROW0 + i * ROWG, so the
     * eighth row is at 98 + 7 * 22 = 252.
     */
    private static final int MX = 72, PX = 114, ROW0 = 98, ROWG = 22;
    /**
     * Left-half columns for label, base value, arrow and preview, with MID_X the vertical divider;
     * the R_ constants lay out the right half the same way.
     */
    private static final int L_LBL = 12, L_BCTR = 100, L_ARR = 152, L_PRV = 178, MID_X = 212;
    private static final int R_LBL = 224, R_CUR = 314, R_ARR = 357, R_NXT = 401;
    private static final int T_LBL = 12, T_VAL = 180;

    public StatsScreen() {
        super(Component.m_237113_("Level Up"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Picks the tighter of the two fit ratios so the whole panel fits both dimensions of
        // f_96543_ by f_96544_.
        float fitX = (float) f_96543_ / (float) baseW;
        float fitY = (float) f_96544_ / (float) baseH;
        float fit = Math.min(fitX, fitY);
        // Shrinks the fit by 0.86 and clamps it to 0.72..0.90. For 480 by 270: fitY 0.836 is
        // smaller, 0.836 * 0.86 = 0.719 clamps to 0.72, giving a 310 by 233 panel at x=85, y=18.
        uiScale = Math.min(0.90F, Math.max(0.72F, fit * 0.86F));
        panelW = Math.round(baseW * uiScale);
        panelH = Math.round(baseH * uiScale);
        x = (f_96543_ - panelW) / 2;
        y = (f_96544_ - panelH) / 2;

        // Builds one minus/plus pair per attribute row; the index order must match the order
        // drawLeftRows and the click handler use for the same attributes.
        for (int i = 0; i < 8; i++) {
            // Row y is converted to absolute screen space here, which is why box takes relY
            // unscaled.
            int ry = sy(ROW0 + i * ROWG);
            switch (i) {
                case 0 -> { mnVit = box(MX, ry, BW, BH); plVit = box(PX, ry, BW, BH); }
                case 1 -> { mnStr = box(MX, ry, BW, BH); plStr = box(PX, ry, BW, BH); }
                case 2 -> { mnArm = box(MX, ry, BW, BH); plArm = box(PX, ry, BW, BH); }
                case 3 -> { mnInt = box(MX, ry, BW, BH); plInt = box(PX, ry, BW, BH); }
                case 4 -> { mnDex = box(MX, ry, BW, BH); plDex = box(PX, ry, BW, BH); }
                case 5 -> { mnAgi = box(MX, ry, BW, BH); plAgi = box(PX, ry, BW, BH); }
                case 6 -> { mnMnd = box(MX, ry, BW, BH); plMnd = box(PX, ry, BW, BH); }
                default -> { mnCon = box(MX, ry, BW, BH); plCon = box(PX, ry, BW, BH); }
            }
        }

        int cw = s(164), ch = s(26);
        // Confirm is centred horizontally, with its top s(32) above the panel bottom so it sits
        // below the vertical divider, which ends s(38) above the bottom.
        confirm = new Hitbox(x + (panelW - cw) / 2, y + panelH - s(32), cw, ch);
    }

    /**
     * Scales a panel-space length by uiScale with rounding, e.g. s(14) at 0.72 gives round(10.08)
     * = 10.
     */
    private int s(int v) { return Math.round(v * uiScale); }
    private int sx(int rel) { return x + s(rel); }
    private int sy(int rel) { return y + s(rel); }
    // relY is already an absolute screen coordinate
    private Hitbox box(int relX, int relY, int relW, int relH) { return new Hitbox(sx(relX), relY, s(relW), s(relH)); }
    /**
     * Label scale follows uiScale linearly: 0.75 at the 0.90 maximum and 0.70 * 0.8 + 0.05 = 0.61
     * at the 0.72 minimum.
     */
    private float labelScale() { return 0.70F * uiScale / 0.90F + 0.05F; }

    /**
     * Total queued points across all eight attributes; it also counts the levels being bought, as
     * the top section shows.
     */
    private int spent() { return pKraft + pStaerke + pRuestung + pIntelligenz + pDexterity + pAgility + pMind + pConstitution; }
    /**
     * Cost comes from the current level and the number of queued points; with no player it reports
     * 0, which makes canAfford false.
     */
    private int totalCost(Player player) { if (player == null) return 0; HoryzenStatsSystem.PlayerStats s = HoryzenStatsSystem.getStats(player); return HoryzenStatsSystem.getPreviewCostByLevel(s.getLevel(), spent()); }
    /**
     * Confirm is usable only when the cost is positive and no more than the player's coins.
     */
    private boolean canAfford(HoryzenStatsSystem.PlayerStats s) { int t = totalCost(Minecraft.m_91087_().f_91074_); return t > 0 && t <= s.getCoins(); }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Without a local player there are no stats to check against, so the click goes straight
        // to the base handler.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return super.m_6375_(mx, my, btn);
        HoryzenStatsSystem.PlayerStats s = HoryzenStatsSystem.getStats(player);

        // Checks run in a fixed order and the first matching hitbox with a passing condition
        // consumes the click; a plus click is refused once base plus pending reaches 99, so no
        // attribute can be raised past 99.
        if (mnVit.contains(mx, my) && pKraft > 0) { pKraft--; return true; }
        if (plVit.contains(mx, my) && s.getKraft() + pKraft < 99) { pKraft++; return true; }
        if (mnStr.contains(mx, my) && pStaerke > 0) { pStaerke--; return true; }
        if (plStr.contains(mx, my) && s.getStaerke() + pStaerke < 99) { pStaerke++; return true; }
        if (mnArm.contains(mx, my) && pRuestung > 0) { pRuestung--; return true; }
        if (plArm.contains(mx, my) && s.getRuestung() + pRuestung < 99) { pRuestung++; return true; }
        if (mnInt.contains(mx, my) && pIntelligenz > 0) { pIntelligenz--; return true; }
        if (plInt.contains(mx, my) && s.getIntelligenz() + pIntelligenz < 99) { pIntelligenz++; return true; }
        if (mnDex.contains(mx, my) && pDexterity > 0) { pDexterity--; return true; }
        if (plDex.contains(mx, my) && s.getDexterity() + pDexterity < 99) { pDexterity++; return true; }
        if (mnAgi.contains(mx, my) && pAgility > 0) { pAgility--; return true; }
        if (plAgi.contains(mx, my) && s.getAgility() + pAgility < 99) { pAgility++; return true; }
        if (mnMnd.contains(mx, my) && pMind > 0) { pMind--; return true; }
        if (plMnd.contains(mx, my) && s.getMind() + pMind < 99) { pMind++; return true; }
        if (mnCon.contains(mx, my) && pConstitution > 0) { pConstitution--; return true; }
        if (plCon.contains(mx, my) && s.getConstitution() + pConstitution < 99) { pConstitution++; return true; }
        // Sends all eight pending counts in one packet; the counters keep their values afterwards
        // until pendingClear is raised.
        if (confirm.contains(mx, my) && canAfford(s)) {
            Horyzencore.CHANNEL.sendToServer(new HoryzenStatsSystem.BuyLevelsC2SPacket(pKraft, pStaerke, pRuestung, pIntelligenz, pDexterity, pAgility, pMind, pConstitution));
            return true;
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) { super.m_88315_(g, mx, my, pt); return; }
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(player);
        // The flag is checked before any drawing, so a frame never shows stale pending points
        // after a clear request.
        if (pendingClear) {
            pKraft = 0; pStaerke = 0; pRuestung = 0; pIntelligenz = 0; pDexterity = 0; pAgility = 0; pMind = 0; pConstitution = 0;
            pendingClear = false;
        }

        // Sections are drawn back to front: backdrop, panel body, particles, then text and buttons
        // on top.
        drawBackdrop(g);
        drawPanel(g);
        drawParticles(g);
        drawTopSection(g, stats);
        drawDividers(g);
        drawHeaders(g);
        drawLeftRows(g, stats, mx, my);
        drawRightRows(g, player);
        drawConfirmButton(g, stats, mx, my);
        super.m_88315_(g, mx, my, pt);
    }

    private void drawBackdrop(GuiGraphics g) {
        // Translucent black over the full screen to dim whatever is behind the panel.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
    }

    private void drawPanel(GuiGraphics g) {
        long t = System.currentTimeMillis();
        // Border alpha swings about 0x7D by up to 0x26, roughly 87..163, on a sine of wall-clock
        // time, so the pulse keeps running regardless of frame rate.
        int borderAlpha = 0x7D + (int)(Math.sin(t / 1100.0) * 0x26);

        // Pulsing border and dark panel body.
        g.m_280509_(x - 1, y - 1, x + panelW + 1, y + panelH + 1, (borderAlpha << 24) | 0x8F6C34);
        // The body is inset one pixel inside the border rectangle so the border shows as a
        // one-pixel frame.
        g.m_280509_(x, y, x + panelW, y + panelH, 0xA8050301);
        g.m_280509_(x + 1, y + 1, x + panelW - 1, y + panelH - 1, 0x26020100);

        // Tinted band across the top section, ending at y + s(76), just below the horizontal
        // divider at sy(72).
        g.m_280509_(x + 1, y + 1, x + panelW - 1, y + s(76), 0x24130803);
        g.m_280509_(x + s(20), y + 1, x + panelW - s(20), y + 2, 0x24D4A850);

        // Top-left and bottom-right corner accents.
        int oa = 0x6E + (int)(Math.sin(t / 650.0) * 0x37);
        int mainC = (oa << 24) | 0xBE962A;
        int dimC = ((oa / 3) << 24) | 0xD0AE52;
        int ss = s(14);
        // Each corner is an L of two one-pixel bars s(14) long plus a small dot set diagonally
        // inside it.
        g.m_280509_(x + 2, y + 2, x + 2 + ss, y + 3, mainC);
        g.m_280509_(x + 2, y + 2, x + 3, y + 2 + ss, mainC);
        g.m_280509_(x + s(5), y + s(5), x + s(7), y + s(7), dimC);
        g.m_280509_(x + panelW - 2 - ss, y + panelH - 3, x + panelW - 2, y + panelH - 2, mainC);
        g.m_280509_(x + panelW - 3, y + panelH - 2 - ss, x + panelW - 2, y + panelH - 2, mainC);
        g.m_280509_(x + panelW - s(7), y + panelH - s(7), x + panelW - s(5), y + panelH - s(5), dimC);
    }

    private void drawCornerOrnaments(GuiGraphics g) {
        long t = System.currentTimeMillis();
        int alpha = 0x6E + (int)(Math.sin(t / 650.0) * 0x37);
        int main = (alpha << 24) | 0xBE962A;
        int dim = ((alpha / 3) << 24) | 0xD0AE52;
        int ss = s(14);

        g.m_280509_(x + 2, y + 2, x + 2 + ss, y + 3, main);
        g.m_280509_(x + 2, y + 2, x + 3, y + 2 + ss, main);
        g.m_280509_(x + s(5), y + s(5), x + s(7), y + s(7), dim);

        g.m_280509_(x + panelW - 2 - ss, y + 2, x + panelW - 2, y + 3, main);
        g.m_280509_(x + panelW - 3, y + 2, x + panelW - 2, y + 2 + ss, main);
        g.m_280509_(x + panelW - s(7), y + s(5), x + panelW - s(5), y + s(7), dim);

        g.m_280509_(x + 2, y + panelH - 3, x + 2 + ss, y + panelH - 2, main);
        g.m_280509_(x + 2, y + panelH - 2 - ss, x + 3, y + panelH - 2, main);
        g.m_280509_(x + s(5), y + panelH - s(7), x + s(7), y + panelH - s(5), dim);

        g.m_280509_(x + panelW - 2 - ss, y + panelH - 3, x + panelW - 2, y + panelH - 2, main);
        g.m_280509_(x + panelW - 3, y + panelH - 2 - ss, x + panelW - 2, y + panelH - 2, main);
        g.m_280509_(x + panelW - s(7), y + panelH - s(7), x + panelW - s(5), y + panelH - s(5), dim);
    }

    private void drawParticles(GuiGraphics g) {
        long t = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            // A fixed per-index seed makes each mote follow its own smooth path, so the positions
            // are reproducible from the time alone.
            double seed = i * 7.31;
            // (sin + 1) * 0.5 maps to 0..1, keeping each mote inside the panel with an s(8)
            // horizontal and s(6) vertical margin.
            int ppx = x + s(8) + (int)((Math.sin(t / 4000.0 + seed) + 1.0) * 0.5 * (panelW - s(16)));
            int ppy = y + s(6) + (int)((Math.cos(t / 6000.0 + seed * 0.7) + 1.0) * 0.5 * (panelH - s(12)));
            // Mote alpha stays between 5 and 40, so the motes remain faint behind the text.
            int al = 5 + (int)(Math.abs(Math.sin(t / 2200.0 + seed)) * 35.0);
            int color = switch (i % 4) {
                case 0 -> (al << 24) | 0xF0C870;
                case 1 -> (al << 24) | 0xC07828;
                case 2 -> (al << 24) | 0x906020;
                default -> (al << 24) | 0xD49030;
            };
            // Every tenth mote (indexes 0, 10, 20) is drawn 2 pixels wide, the rest 1.
            int ps = (i % 10 == 0) ? 2 : 1;
            g.m_280509_(ppx, ppy, ppx + ps, ppy + ps, color);
        }

        for (int i = 0; i < 18; i++) {
            double seed = i * 4.77 + 2.3;
            int fpx = x + s(4) + (int)((Math.sin(seed * 1.3 + t / 1100.0) + 1.0) * 0.5 * (panelW - s(8)));
            int fpy = y + s(4) + (int)((Math.cos(seed * 0.9 + t / 850.0) + 1.0) * 0.5 * (panelH - s(8)));
            // Faster sparks with alpha from 3 to 16, all in one pale colour.
            int fa = 3 + (int)(Math.abs(Math.sin(seed + t / 560.0)) * 13.0);
            g.m_280509_(fpx, fpy, fpx + 1, fpy + 1, (fa << 24) | 0xFFE8A0);
        }
    }

    private void drawTopSection(GuiGraphics g, HoryzenStatsSystem.PlayerStats stats) {
        int r1 = sy(18), r2 = sy(37), r3 = sy(56);

        g.m_280056_(f_96547_, "Level", sx(T_LBL), r1, 0xB0A070, false);
        // With points queued the level shows as current level plus queued points, in brighter
        // yellow; otherwise the plain level in gold.
        ctr(g, String.valueOf(spent() == 0 ? stats.getLevel() : stats.getLevel() + spent()), sx(T_VAL), r1, spent() == 0 ? 0xC89030 : 0xFFE840);

        g.m_280056_(f_96547_, "Current Gold", sx(T_LBL), r2, 0xB0A070, false);
        ctr(g, fmtInt(stats.getCoins()), sx(T_VAL), r2, 0xC89030);

        int needed = totalCost(Minecraft.m_91087_().f_91074_);
        g.m_280056_(f_96547_, "Gold Needed", sx(T_LBL), r3, 0xB0A070, false);
        // Needed gold turns red only when it is positive and exceeds the player's coins, matching
        // the condition that disables confirm.
        ctr(g, fmtInt(needed), sx(T_VAL), r3, needed > 0 && needed > stats.getCoins() ? 0xFF6060 : 0xC89030);
    }

    private void drawDividers(GuiGraphics g) {
        long t = System.currentTimeMillis();
        g.m_280509_(sx(12), sy(72), x + panelW - s(12), sy(73), 0x70A07840);
        g.m_280509_(sx(12), sy(73), x + panelW - s(12), sy(74), 0x20C8A060);

        // Vertical divider runs from below the headers down to s(38) above the panel bottom.
        int dX = sx(MID_X), dY1 = sy(78), dY2 = y + panelH - s(38);
        // Divider alpha swings between 23 and 67; the second, one-pixel-right strip uses a quarter
        // of it as a soft edge.
        int va = 45 + (int)(Math.sin(t / 900.0) * 22.0);
        g.m_280509_(dX, dY1, dX + 1, dY2, (va << 24) | 0xA07840);
        g.m_280509_(dX + 1, dY1, dX + 2, dY2, ((va / 4) << 24) | 0xC8A060);
    }

    private void drawHeaders(GuiGraphics g) {
        g.m_280056_(f_96547_, "Attributes", sx(L_LBL), sy(80), 0xC0A850, false);
        g.m_280056_(f_96547_, "Base Stats", sx(R_LBL), sy(80), 0xC0A850, false);
    }

    private void drawLeftRows(GuiGraphics g, HoryzenStatsSystem.PlayerStats s, int mx, int my) {
        // Row order here must match the hitbox order built in the layout method, since each row
        // draws at its minus box's y.
        drawAttrRow(g, "Vitality", s.getKraft(), pKraft, mnVit, plVit, mx, my);
        drawAttrRow(g, "Strength", s.getStaerke(), pStaerke, mnStr, plStr, mx, my);
        drawAttrRow(g, "Endurance", s.getRuestung(), pRuestung, mnArm, plArm, mx, my);
        drawAttrRow(g, "Intelligence", s.getIntelligenz(), pIntelligenz, mnInt, plInt, mx, my);
        drawAttrRow(g, "Dexterity", s.getDexterity(), pDexterity, mnDex, plDex, mx, my);
        drawAttrRow(g, "Agility", s.getAgility(), pAgility, mnAgi, plAgi, mx, my);
        drawAttrRow(g, "Mind", s.getMind(), pMind, mnMnd, plMnd, mx, my);
        drawAttrRow(g, "Constitution", s.getConstitution(), pConstitution, mnCon, plCon, mx, my);
    }

    private void drawAttrRow(GuiGraphics g, String name, int base, int preview, Hitbox minus, Hitbox plus, int mx, int my) {
        // The row takes its y from the minus hitbox, and cy centres an 8-pixel text line on the
        // button height.
        int ry = minus.y, cy = ry + (minus.h - 8) / 2;
        // Faint separator line s(3) below the buttons, spanning the full panel width minus
        // margins.
        g.m_280509_(sx(L_LBL), ry + minus.h + s(3), x + panelW - s(12), ry + minus.h + s(4), 0x18806E4E);
        sc(g, name, sx(L_LBL), cy, 0xC8C0A0, labelScale());
        // The minus button is enabled only with pending points and the plus button only below the
        // 99 cap, the same tests the click handler applies.
        btn(g, minus, "-", minus.contains(mx, my) && preview > 0, preview > 0);
        ctr(g, String.valueOf(base), sx(L_BCTR), cy, 0xD0C890);
        btn(g, plus, "+", plus.contains(mx, my) && base + preview < 99, base + preview < 99);
        arr(g, sx(L_ARR), cy, 0x988040);
        // Preview is base plus pending, clamped to 99, and highlighted only while pending points
        // exist.
        int next = Math.min(99, base + preview);
        ctr(g, String.valueOf(next), sx(L_PRV), cy, preview > 0 ? 0xFFE840 : 0xD0C890);
    }

    private void drawRightRows(GuiGraphics g, Player player) {
        // Right rows are offset by s(22) steps from ROW0, lining each stat up with the attribute
        // that feeds it.
        int ry = sy(ROW0);
        // Each row passes a stat key to HoryzenStatsSystem for the current value and the value
        // with this attribute's pending points applied.
        drawStatRow(g, "HP", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "kraft")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "kraft", pKraft)), ry);
        drawStatRow(g, "Attack DMG", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "staerke")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "staerke", pStaerke)), ry + s(22));
        drawStatRow(g, "Armor", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "ruestung")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "ruestung", pRuestung)), ry + s(44));
        drawStatRow(g, "Spell Power", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "intelligenz")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "intelligenz", pIntelligenz)), ry + s(66));
        // Movement speed goes through fmtSpeed instead of fmt.
        drawStatRow(g, "Movement Speed", HoryzenStatsSystem.fmtSpeed(HoryzenStatsSystem.getCurrentValue(player, "dexterity")), HoryzenStatsSystem.fmtSpeed(HoryzenStatsSystem.getPreviewValue(player, "dexterity", pDexterity)), ry + s(88));
        drawStatRow(g, "Attack Speed", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "agility")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "agility", pAgility)), ry + s(110));
        drawStatRow(g, "Mana", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "mind")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "mind", pMind)), ry + s(132));
        drawStatRow(g, "Stamina", HoryzenStatsSystem.fmt(HoryzenStatsSystem.getCurrentValue(player, "constitution")), HoryzenStatsSystem.fmt(HoryzenStatsSystem.getPreviewValue(player, "constitution", pConstitution)), ry + s(154));
    }

    private void drawStatRow(GuiGraphics g, String label, String cur, String next, int ry) {
        // Values are centred s(3) below the row top, close to the cy used for the left-hand rows.
        int cy = ry + s(6) / 2;
        sc(g, label, sx(R_LBL), cy, 0xC8C0A0, labelScale());
        ctr(g, cur, sx(R_CUR), cy, 0xA8A070);
        arr(g, sx(R_ARR), cy, 0x988040);
        // The highlight compares formatted strings, so a change too small to alter the formatted
        // text shows in the unchanged colour.
        ctr(g, next, sx(R_NXT), cy, cur.equals(next) ? 0xA8A070 : 0xFFE840);
    }

    private void drawConfirmButton(GuiGraphics g, HoryzenStatsSystem.PlayerStats stats, int mx, int my) {
        boolean hover = confirm.contains(mx, my);
        boolean active = canAfford(stats);
        long t = System.currentTimeMillis();
        // While active and hovered, every layer shifts up one pixel for a raised look.
        int lift = active && hover ? 1 : 0;
        // Inner pulse alpha swings 9..23 and outer glow alpha 3..15; both are drawn only when the
        // button is active.
        int pulse = 0x10 + (int)(Math.sin(t / 260.0) * 0x07);
        int glow = 0x09 + (int)(Math.sin(t / 340.0) * 0x06);

        if (active) {
            // Two glow rectangles, s(4) and s(2) wider than the button, drawn before the face so
            // the face covers their middle.
            g.m_280509_(confirm.x - s(4), confirm.y - s(3) - lift, confirm.x + confirm.w + s(4), confirm.y + confirm.h + s(3) - lift, (glow << 24) | 0xF0B040);
            g.m_280509_(confirm.x - s(2), confirm.y - s(2) - lift, confirm.x + confirm.w + s(2), confirm.y + confirm.h + s(2) - lift, ((glow + 0x0A) << 24) | 0xC88424);
        }

        int outer = active ? (hover ? 0xFFD6A538 : 0xC28F4F16) : 0x50483A24;
        int top = active ? (hover ? 0xF03A1B08 : 0xC22A1306) : 0x60301810;
        int bottom = active ? (hover ? 0xE0220D04 : 0xB2180903) : 0x50201008;
        int shine = active ? (hover ? 0x6EFFE7A8 : 0x34E3B45A) : 0x10202010;

        g.m_280509_(confirm.x, confirm.y - lift, confirm.x + confirm.w, confirm.y + confirm.h - lift, outer);
        // The face is split at its vertical middle into a top and a bottom fill, with a thin shine
        // line s(2) below the top edge.
        int mid = confirm.y - lift + confirm.h / 2;
        g.m_280509_(confirm.x + 1, confirm.y + 1 - lift, confirm.x + confirm.w - 1, mid, top);
        g.m_280509_(confirm.x + 1, mid, confirm.x + confirm.w - 1, confirm.y + confirm.h - 1 - lift, bottom);
        g.m_280509_(confirm.x + s(10), confirm.y + s(2) - lift, confirm.x + confirm.w - s(10), confirm.y + s(3) - lift, shine);

        if (active) {
            g.m_280509_(confirm.x + 2, confirm.y + 2 - lift, confirm.x + confirm.w - 2, confirm.y + confirm.h - 2 - lift, (pulse << 24) | 0x5C2E0A);
        }

        String txt = "Confirm";
        int textColor = active ? (hover ? 0xFFFFF4CF : 0xFFE3BC73) : 0xFF5F5038;
        int shadowColor = active ? 0x50000000 : 0x30000000;
        int ty = confirm.y + (confirm.h - 8) / 2 - lift;
        // The text is drawn a pixel lower in a translucent colour first, then in full colour on
        // top, to give a drop shadow.
        ctr(g, txt, confirm.x + confirm.w / 2, ty + 1, shadowColor);
        ctr(g, txt, confirm.x + confirm.w / 2, ty, textColor);
    }

    /**
     * A disabled button ignores hover and always draws in muted colours; an enabled hovered button
     * adds a two-layer halo outside its box.
     */
    private void btn(GuiGraphics g, Hitbox b, String sym, boolean hover, boolean enabled) {
        if (!enabled) {
            g.m_280509_(b.x, b.y, b.x + b.w, b.y + b.h, 0x90705030);
            g.m_280509_(b.x + 1, b.y + 1, b.x + b.w - 1, b.y + b.h - 1, 0x70281808);
            drawButtonSymbol(g, b, sym, 0xFF8A7050);
            return;
        }
        if (hover) {
            g.m_280509_(b.x - 2, b.y - 2, b.x + b.w + 2, b.y + b.h + 2, 0x12F0C060);
            g.m_280509_(b.x - 1, b.y - 1, b.x + b.w + 1, b.y + b.h + 1, 0x30D8A030);
        }
        g.m_280509_(b.x, b.y, b.x + b.w, b.y + b.h, hover ? 0xFFD0A030 : 0xBB906020);
        int mid = b.y + b.h / 2;
        g.m_280509_(b.x + 1, b.y + 1, b.x + b.w - 1, mid, hover ? 0xC8200E04 : 0xA0160A02);
        g.m_280509_(b.x + 1, mid, b.x + b.w - 1, b.y + b.h - 1, hover ? 0xC8140902 : 0xA0100601);
        drawButtonSymbol(g, b, sym, hover ? 0xFFFFF080 : 0xFFCC9020);
    }

    private void drawButtonSymbol(GuiGraphics g, Hitbox b, String sym, int color) {
        // Icon sizes follow the box size: a 10-pixel box gives half sizes of 2 and thickness 1, a
        // 5-pixel-wide bar; a 13-pixel box gives half-width 3.
        int cx = b.x + b.w / 2;
        int cy = b.y + b.h / 2;
        int halfW = Math.max(2, b.w / 4);
        int halfH = Math.max(2, b.h / 4);
        int thickness = Math.max(1, b.h / 7);

        // Draw tiny pixel-art style icons instead of font glyphs.
        g.m_280509_(cx - halfW, cy - thickness / 2, cx + halfW + 1, cy + (thickness + 1) / 2, color);
        if ("+".equals(sym)) {
            // The plus sign adds a vertical bar of the same thickness through the centre; any
            // other symbol gets only the horizontal bar.
            g.m_280509_(cx - thickness / 2, cy - halfH, cx + (thickness + 1) / 2, cy + halfH + 1, color);
        }
    }

    private void ctr(GuiGraphics g, String text, int cx, int y, int color) {
        // Centres by subtracting half of the width f_96547_ reports for the text from cx.
        g.m_280056_(f_96547_, text, cx - f_96547_.m_92895_(text) / 2, y, color, false);
    }

    private void arr(GuiGraphics g, int cx, int y, int color) {
        g.m_280056_(f_96547_, ">", cx - f_96547_.m_92895_(">") / 2, y, color, false);
    }

    /**
     * Coordinates are divided by scale so that, once the middle call's scale is applied, the text
     * starts at leftX, y; truncation can shift it by under one screen pixel.
     */
    private void sc(GuiGraphics g, String text, int leftX, int y, int color, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280056_(f_96547_, text, (int)(leftX / scale), (int)(y / scale), color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Formats with US grouping, so 1234567 shows as 1,234,567 whatever the system locale is.
     */
    private String fmtInt(int i) { return String.format(Locale.US, "%,d", i); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Either of the two key codes closes the screen through m_7379_ and consumes the event;
        // other keys go to the base handler.
        if (keyCode == 256 || keyCode == 72) { m_7379_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
