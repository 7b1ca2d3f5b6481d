/*
 * Client-side editor for moving stat points between stats. It holds a per-stat floor, an untouched
 * snapshot of the current stats and a working copy; plus and minus clicks move points between the
 * working copy and a free pool equal to sum(current) minus sum(alloc), so raising a stat needs
 * free points and lowering one creates them. Drawing and click handling take every position from
 * the same coordinate helpers, so buttons are hit-tested exactly where they are drawn. Confirm
 * sends a copy of the working array in a RespecStatsC2SPacket only when no points are free and
 * something changed; Cancel closes without sending.
 */
package me.odin.horyzencore.progression;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * "Respec" tome UI. Lets the player redistribute their allocated stat points.
 * Total stays constant — what you take from one stat you must give to another.
 * No stat can drop below its base value or rise above 99.
 *
 * All buffers are LOCAL copies; the server is only touched on Confirm.
 */
@OnlyIn(Dist.CLIENT)
public class RespecScreen extends Screen {

    private static final int W = 236;
    private static final int H = 224;
    private static final int ROW_H = 17;
    private static final int ROWS_Y = 44;
    private static final int BTN_SIZE = 12;

    /**
     * Floor for each stat: minus stops here, and Reset copies these values into alloc.
     */
    private final int[] base;     // per-stat minimum from the server
    /**
     * Never modified after construction; it fixes the point total and the deltas shown beside each
     * value.
     */
    private final int[] current;  // current stats from the server
    /**
     * All three arrays are clones, so edits never touch the arrays the caller passed in.
     */
    private final int[] alloc;    // local working copy

    private int left, top;

    public RespecScreen(int[] base, int[] current) {
        super(Component.m_237113_("Respec"));
        this.base = base.clone();
        this.current = current.clone();
        this.alloc = current.clone();
    }

    @Override
    protected void m_7856_() {
        // Centres the panel, e.g. a screen 480 wide gives left = (480 - 236) / 2 = 122.
        this.left = (this.f_96543_ - W) / 2;
        this.top = (this.f_96544_ - H) / 2;
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Example: current sums to 60 and one stat was lowered by 3, so alloc sums to 57 and 3 points
     * are free.
     */
    private int freePoints() {
        return RespecSystem.sum(current) - RespecSystem.sum(alloc);
    }

    /**
     * Lowering a stat and raising the same stat back leaves alloc equal to current, which is not
     * confirmable.
     */
    private boolean canConfirm() {
        return freePoints() == 0 && !Arrays.equals(alloc, current);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        EldenUI.backdrop(g, this.f_96543_, this.f_96544_);

        int x = left, y = top;
        EldenUI.panel(g, x, y, x + W, y + H);
        EldenUI.title(g, this.f_96547_, "REALLOCATE ATTRIBUTES", x + W / 2, y + 7, 104);

        int free = freePoints();
        // One colour when points remain, another at exactly zero and a third below zero.
        int freeColor = free > 0 ? -7689271 : free == 0 ? -6253185 : -4634565;
        String freeLabel = "Unspent points  ";
        String freeValue = String.valueOf(free);
        // Label and value widths are summed so the two-part line is centred as one string, with
        // the value drawn right after the label.
        int fw = f_96547_.m_92895_(freeLabel) + f_96547_.m_92895_(freeValue);
        int fx = x + (W - fw) / 2;
        g.m_280056_(f_96547_, freeLabel, fx, y + 27, -6253185, false);
        g.m_280056_(f_96547_, freeValue, fx + f_96547_.m_92895_(freeLabel), y + 27,
                freeColor, false);

        // Draws one row per alloc entry, so STAT_NAMES must have at least as many names as there
        // are stats; even rows get a background stripe.
        for (int i = 0; i < alloc.length; i++) {
            int rowY = y + ROWS_Y + i * ROW_H;
            if (i % 2 == 0) {
                g.m_280509_(x + 8, rowY - 2, x + W - 8, rowY + ROW_H - 3, 0x18C8A862);
            }
            g.m_280056_(f_96547_, OriginClassSystem.STAT_NAMES[i],
                    x + 14, rowY + 2, -1779006, false);

            String value = String.valueOf(alloc[i]);
            int valueX = x + 140;
            // Delta is against the snapshot, e.g. current 10 and alloc 13 show 13 and "+3"; a
            // negative delta carries its own minus sign.
            int delta = alloc[i] - current[i];
            int valueColor = delta > 0 ? -7689271 : delta < 0 ? -4634565 : -659748;
            g.m_280137_(f_96547_, value, valueX, rowY + 2, valueColor);
            if (delta != 0) {
                String deltaText = (delta > 0 ? "+" : "") + delta;
                g.m_280056_(f_96547_, deltaText, x + 154, rowY + 2,
                        delta > 0 ? -7689271 : -4634565, false);
            }

            drawSmallButton(g, minusX(), rowY, "\u2212", canDecrease(i), mouseX, mouseY);
            drawSmallButton(g, plusX(), rowY, "+", canIncrease(i), mouseX, mouseY);
        }

        // The hint sits just below the last row, so H must leave room for all rows plus the bottom
        // buttons.
        int hintY = y + ROWS_Y + alloc.length * ROW_H + 2;
        drawSmall(g, "Minimum is your class base \u00b7 Shift-click for 5",
                x + W / 2, hintY, -9805230);

        EldenUI.divider(g, x + 12, x + W - 12, buttonsY() - 7);
        drawButton(g, resetX(), buttonsY(), 64, "Reset", true, mouseX, mouseY);
        drawButton(g, cancelX(), buttonsY(), 64, "Cancel", true, mouseX, mouseY);
        drawButton(g, confirmX(), buttonsY(), 64, "Confirm", canConfirm(), mouseX, mouseY);

        // Called last so anything drawn by the base screen sits above the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Translating before scaling keeps centerX in unscaled coordinates; text 100 wide is shifted
     * left by 100 * 0.72 / 2 = 36.
     */
    private void drawSmall(GuiGraphics g, String text, int centerX, int y, int color) {
        PoseStack pose = g.m_280168_(); pose.m_85836_();
        float s = 0.72f;
        pose.m_252880_(centerX - f_96547_.m_92895_(text) * s / 2f, y, 0);
        pose.m_85841_(s, s, 1f);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        pose.m_85849_();
    }

    private void drawSmallButton(GuiGraphics g, int bx, int by, String label,
                                 boolean active, int mouseX, int mouseY) {
        // Hover counts only for active buttons, so a disabled button never lights up.
        boolean hover = active && isOver(mouseX, mouseY, bx, by, BTN_SIZE, BTN_SIZE);
        g.m_280509_(bx, by, bx + BTN_SIZE, by + BTN_SIZE,
                active ? (hover ? -3626910 : -9545165) : -14015204);
        g.m_280509_(bx + 1, by + 1, bx + BTN_SIZE - 1, by + BTN_SIZE - 1,
                hover ? -14541547 : -15987959);
        g.m_280137_(f_96547_, label, bx + BTN_SIZE / 2, by + 2,
                active ? (hover ? -659748 : -3626910) : -9805230);
    }

    private void drawButton(GuiGraphics g, int bx, int by, int w, String label,
                            boolean active, int mouseX, int mouseY) {
        boolean hover = active && isOver(mouseX, mouseY, bx, by, w, 18);
        EldenUI.button(g, this.f_96547_, bx, by, bx + w, by + 18, label, hover, active,
                "Confirm".equals(label));
    }

    // Every x/y used by rendering and hit-testing comes from here.
    private int minusX() { return left + 112; }
    /**
     * Minus at 112 and plus at 178 sit either side of the value column at 140 and the delta at
     * 154.
     */
    private int plusX() { return left + 178; }
    private int buttonsY() { return top + H - 26; }
    private int resetX() { return left + 10; }
    private int cancelX() { return left + 86; }
    private int confirmX() { return left + W - 74; }

    /**
     * Increasing needs free points and a value below 99, the same cap the tooltip and overview
     * rules use.
     */
    private boolean canDecrease(int i) { return alloc[i] > base[i]; }
    private boolean canIncrease(int i) {
        return freePoints() > 0 && alloc[i] < 99;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button edits; any other button falls through to the default handling.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        // Shift makes each click move 5 points, as the hint line says.
        int step = m_96638_() ? 5 : 1;
        for (int i = 0; i < alloc.length; i++) {
            int rowY = top + ROWS_Y + i * ROW_H;
            if (isOver(mouseX, mouseY, minusX(), rowY, BTN_SIZE, BTN_SIZE) && canDecrease(i)) {
                // Clamped at the floor: alloc 12, base 10 and step 5 give 10, freeing 2 points.
                alloc[i] = Math.max(base[i], alloc[i] - step);
                click();
                return true;
            }
            if (isOver(mouseX, mouseY, plusX(), rowY, BTN_SIZE, BTN_SIZE) && canIncrease(i)) {
                // Clamped by free points and the cap: alloc 97, 4 free and step 5 give min(5,
                // min(4, 2)) = 2.
                int add = Math.min(step, Math.min(freePoints(), 99 - alloc[i]));
                alloc[i] += add;
                click();
                return true;
            }
        }

        // Reset restores the base values rather than current, turning every invested point into a
        // free point; Cancel is the way to discard edits.
        if (isOver(mouseX, mouseY, resetX(), buttonsY(), 64, 18)) {
            System.arraycopy(base, 0, alloc, 0, alloc.length);
            click();
            return true;
        }
        if (isOver(mouseX, mouseY, cancelX(), buttonsY(), 64, 18)) {
            this.m_7379_();
            return true;
        }
        // Without canConfirm the click is ignored here and passed to the default handler.
        if (isOver(mouseX, mouseY, confirmX(), buttonsY(), 64, 18) && canConfirm()) {
            // A copy is sent so the packet never shares an array with the screen.
            Horyzencore.CHANNEL.sendToServer(new RespecSystem.RespecStatsC2SPacket(alloc.clone()));
            this.m_7379_();
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private void click() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(
                SoundEvents.f_12490_, 1.0f));
    }

    /**
     * Bounds are half-open: a 12-pixel button at x 112 covers 112 up to but not including 124.
     */
    private static boolean isOver(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
