/*
 * Draws a custom reforge window over a ReforgeMenu and turns clicks on a painted Reforge button
 * into a pickup of the menu's slot 2. m_7856_ computes the panel rectangle and the button hitbox
 * from the inherited position fields. Most draw steps and the click handler read those cached
 * values, so layout changes belong there. m_88315_ paints a backdrop, an animated panel, slot
 * frames, labels and a level preview read from slot 0 through ReforgeConfig and ReforgeMenu, then
 * lets the superclass draw on top. Animation comes from sine waves of System.currentTimeMillis()
 * recomputed every frame, so no timing state is kept between frames.
 */
package me.odin.horyzencore.reforge;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ReforgeScreen extends AbstractContainerScreen<ReforgeMenu> {

    /**
     * Margins by which the decorative panel extends past the inherited box: 14 on each side, 30
     * above for the title and info row, and 10 below.
     */
    private static final int PAD_X = 14;
    private static final int PAD_TOP = 30;
    private static final int PAD_BOTTOM = 10;

    /**
     * Panel rectangle cached by m_7856_ and read by the draw methods; all four are 0 until that
     * method has run.
     */
    private int panelX, panelY, panelW, panelH;

    private static final int BTN_W = 120;
    private static final int BTN_H = 18;

    /**
     * Hit test is inclusive on every edge, so a box at x=10 with w=120 accepts mouse x from 10
     * through 130, one pixel wider than it is drawn.
     */
    private static class Hitbox {
        final int x, y, w, h;
        Hitbox(int x, int y, int w, int h) { this.x=x; this.y=y; this.w=w; this.h=h; }
        boolean contains(double mx, double my) { return mx>=x && mx<=x+w && my>=y && my<=y+h; }
    }

    /**
     * Stays null until m_7856_ runs, which is why the click and draw code both check for null
     * before using it.
     */
    private Hitbox confirmBtn;

    public ReforgeScreen(ReforgeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // These two values feed the layout in m_7856_: the panel becomes 176 + 2*14 = 204 wide and
        // 166 + 30 + 10 = 206 tall.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel is offset up and left by the padding so that the inherited box sits inside it
        // with the title band above.
        this.panelX = this.f_97735_ - PAD_X;
        this.panelY = this.f_97736_ - PAD_TOP;
        this.panelW = this.f_97726_  + PAD_X * 2;
        this.panelH = this.f_97727_  + PAD_TOP + PAD_BOTTOM;

        // Centres the 120-wide button in the 176-wide box: (176 - 120) / 2 = 28 pixels in from
        // f_97735_, and 68 pixels below f_97736_.
        int btnX = this.f_97735_ + (this.f_97726_ - BTN_W) / 2;
        int btnY = this.f_97736_ + 68;
        confirmBtn = new Hitbox(btnX, btnY, BTN_W, BTN_H);
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // The confirm button picks up the result slot, as if it had been clicked
        if (confirmBtn != null && confirmBtn.contains(mx, my) && canReforge()) {
            // Index 2 of the menu's slot list is the result slot; the click only acts when it
            // holds an item, otherwise it falls through to the normal handler.
            Slot resultSlot = this.f_97732_.f_38839_.get(2);
            if (resultSlot.m_6657_()) {
                // Passes slot id 2, button 0 and PICKUP to m_6597_, so the result is taken by the
                // same path as a left click on that slot.
                this.m_6597_(resultSlot, 2, 0, ClickType.PICKUP);
                return true;
            }
        }
        return super.m_6375_(mx, my, btn);
    }

    /**
     * The button counts as active whenever slot 2 holds an item; the same check gates the click
     * and picks the button's colours.
     */
    private boolean canReforge() {
        Slot out = this.f_97732_.f_38839_.get(2);
        return out.m_6657_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        // Layers are painted back to front in this order, and the super call comes after them so
        // that what it draws lies on top of the panel.
        drawBackdrop(g);
        drawPanel(g);
        drawParticles(g);
        drawTitle(g);
        drawDividers(g);
        drawSlotFrames(g);
        drawSlotLabels(g);
        drawArrows(g);
        drawReforgeInfo(g);
        drawConfirmButton(g, mx, my);

        super.m_88315_(g, mx, my, pt);

        // Called last so its output covers everything drawn before it.
        this.m_280072_(g, mx, my);
    }

    // Background and labels are drawn in m_88315_ instead
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {}

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    private void drawBackdrop(GuiGraphics g) {
        // Fills the whole screen area with a translucent black (alpha 0x88) behind the panel.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
    }

    private void drawPanel(GuiGraphics g) {
        long t = System.currentTimeMillis();
        // The border alpha swings between 125 - 38 = 87 and 125 + 38 = 163 on a slow sine cycle
        // and is packed into the top byte of the ARGB colour.
        int borderAlpha = 125 + (int)(Math.sin(t / 1100.0) * 38);

        // The border fill is one pixel larger than the panel on each side; the dark fill that
        // follows covers its interior, so only a one-pixel ring stays visible.
        g.m_280509_(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1,
                (borderAlpha << 24) | 0x8F6C34);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xA8050301);
        g.m_280509_(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0x26020100);

        // Header band from 1 to 28 pixels below the panel top, with a faint highlight line inset
        // 20 pixels from each side.
        g.m_280509_(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 28, 0x24130803);
        g.m_280509_(panelX + 20, panelY + 1, panelX + panelW - 20, panelY + 2, 0x24D4A850);

        drawCornerOrnaments(g, t);
    }

    private void drawCornerOrnaments(GuiGraphics g, long t) {
        // Corner alpha runs from 55 to 165, and the dim dots use a third of it, 18 to 55; each
        // corner gets a 14-pixel horizontal bar, a vertical bar and a 2x2 dot.
        int a    = 110 + (int)(Math.sin(t / 650.0) * 55);
        int main = (a << 24) | 0xBE962A;
        int dim  = ((a / 3) << 24) | 0xD0AE52;
        int ss   = 14;

        g.m_280509_(panelX + 2, panelY + 2, panelX + 2 + ss, panelY + 3, main);
        g.m_280509_(panelX + 2, panelY + 2, panelX + 3, panelY + 2 + ss, main);
        g.m_280509_(panelX + 5, panelY + 5, panelX + 7, panelY + 7, dim);

        g.m_280509_(panelX + panelW - 2 - ss, panelY + 2, panelX + panelW - 2, panelY + 3, main);
        g.m_280509_(panelX + panelW - 3,       panelY + 2, panelX + panelW - 2, panelY + 2 + ss, main);
        g.m_280509_(panelX + panelW - 7,       panelY + 5, panelX + panelW - 5, panelY + 7, dim);

        g.m_280509_(panelX + 2, panelY + panelH - 3,          panelX + 2 + ss, panelY + panelH - 2, main);
        g.m_280509_(panelX + 2, panelY + panelH - 2 - ss,     panelX + 3, panelY + panelH - 2, main);
        g.m_280509_(panelX + 5, panelY + panelH - 7,          panelX + 7, panelY + panelH - 5, dim);

        g.m_280509_(panelX + panelW - 2 - ss, panelY + panelH - 3,         panelX + panelW - 2, panelY + panelH - 2, main);
        g.m_280509_(panelX + panelW - 3,      panelY + panelH - 2 - ss,    panelX + panelW - 2, panelY + panelH - 2, main);
        g.m_280509_(panelX + panelW - 7,      panelY + panelH - 7,         panelX + panelW - 5, panelY + panelH - 5, dim);
    }

    private void drawParticles(GuiGraphics g) {
        long t = System.currentTimeMillis();

        // 30 slow motes whose positions follow sine and cosine of time plus a per-index seed,
        // mapped from -1..1 into the panel inset by 8 and 6 pixels; alpha ranges 5 to 40.
        for (int i = 0; i < 30; i++) {
            double seed = i * 7.31;
            int ppx = panelX + 8 + (int)((Math.sin(t / 4000.0 + seed) + 1.0) * 0.5 * (panelW - 16));
            int ppy = panelY + 6 + (int)((Math.cos(t / 6000.0 + seed * 0.7) + 1.0) * 0.5 * (panelH - 12));
            int al  = 5 + (int)(Math.abs(Math.sin(t / 2200.0 + seed)) * 35);
            int color = switch (i % 4) {
                case 0 -> (al << 24) | 0xF0C870;
                case 1 -> (al << 24) | 0xC07828;
                case 2 -> (al << 24) | 0x906020;
                default -> (al << 24) | 0xD49030;
            };
            // Only indices 0, 10 and 20 are drawn 2x2; all other motes are a single pixel.
            int ps = (i % 10 == 0) ? 2 : 1;
            g.m_280509_(ppx, ppy, ppx + ps, ppy + ps, color);
        }

        // A second set of 18 faster single-pixel sparks, inset 4 pixels, with alpha from 3 to 16.
        for (int i = 0; i < 18; i++) {
            double seed = i * 4.77 + 2.3;
            int fpx = panelX + 4 + (int)((Math.sin(seed * 1.3 + t / 1100.0) + 1.0) * 0.5 * (panelW - 8));
            int fpy = panelY + 4 + (int)((Math.cos(seed * 0.9 + t / 850.0) + 1.0) * 0.5 * (panelH - 8));
            int fa  = 3 + (int)(Math.abs(Math.sin(seed + t / 560.0)) * 13);
            g.m_280509_(fpx, fpy, fpx + 1, fpy + 1, (fa << 24) | 0xFFE8A0);
        }
    }
    private void drawTitle(GuiGraphics g) {
        String title = "Reforge";
        int tw = this.f_96547_.m_92895_(title);
        // Centred over the 204-wide panel by subtracting the measured text width: x = panelX +
        // (204 - tw) / 2.
        g.m_280056_(this.f_96547_, title, panelX + (panelW - tw) / 2, panelY + 8, 0xC8A850, false);
    }

    private void drawDividers(GuiGraphics g) {
        g.m_280509_(panelX + 10, panelY + 20, panelX + panelW - 10, panelY + 21, 0x70A07840);
        g.m_280509_(panelX + 10, panelY + 21, panelX + panelW - 10, panelY + 22, 0x20C8A060);

        // The lower divider is tied to f_97736_ rather than the panel, 81 pixels down; each
        // divider is a one-pixel line with a fainter line just under it.
        int divY = this.f_97736_ + 81;
        g.m_280509_(panelX + 10, divY, panelX + panelW - 10, divY + 1, 0x70A07840);
        g.m_280509_(panelX + 10, divY + 1, panelX + panelW - 10, divY + 2, 0x20C8A060);
    }

    private void drawSlotFrames(GuiGraphics g) {
        // Each frame starts 2 pixels left of and above the given offset and is 20 pixels square.
        drawSlotFrame(g, this.f_97735_ + 27 - 2,  this.f_97736_ + 47 - 2, 20);
        drawSlotFrame(g, this.f_97735_ + 76 - 2,  this.f_97736_ + 47 - 2, 20);
        drawSlotFrame(g, this.f_97735_ + 134 - 2, this.f_97736_ + 47 - 2, 20);
    }

    private void drawSlotFrame(GuiGraphics g, int fx, int fy, int size) {
        long t = System.currentTimeMillis();
        // Frame alpha pulses between 40 and 80; the four edges are one-pixel strips and the
        // interior gets a dark translucent fill.
        int a = 60 + (int)(Math.sin(t / 800.0) * 20);
        int col = (a << 24) | 0x8F6C34;
        g.m_280509_(fx, fy, fx + size, fy+1, col);
        g.m_280509_(fx, fy+size-1, fx+size, fy+size, col);
        g.m_280509_(fx, fy, fx+1, fy+size, col);
        g.m_280509_(fx+size-1, fy, fx+size, fy+size, col);
        g.m_280509_(fx+1, fy+1, fx+size-1, fy+size-1, 0x80100804);
    }

    private void drawSlotLabels(GuiGraphics g) {
        int labelY = this.f_97736_ + 38;
        g.m_280056_(this.f_96547_, "Item",     this.f_97735_ + 27, labelY, 0xC0A850, false);
        g.m_280056_(this.f_96547_, "Material", this.f_97735_ + 63, labelY, 0xC0A850, false);
        g.m_280056_(this.f_96547_, "Result",   this.f_97735_ + 127, labelY, 0xC0A850, false);

        // The material requirement is shown only when slot 0 holds an item that ReforgeConfig has
        // an entry for and the next level does not exceed the configured maximum.
        ItemStack weapon = this.f_97732_.f_38839_.get(0).m_7993_();
        if (!weapon.m_41619_()) {
            ReforgeConfig.ReforgeEntry entry = ReforgeConfig.findEntry(weapon);
            if (entry != null) {
                int curLvl  = ReforgeMenu.getReforgeLevel(weapon);
                int nextLvl = curLvl + 1;
                if (nextLvl <= ReforgeConfig.getMaxLevel()) {
                    int needed = entry.getMaterialCount(nextLvl);
                    // The material id from the config entry is looked up in the Forge item
                    // registry to get a display name, giving text such as "3x " followed by that
                    // name.
                    String matName = ForgeRegistries.ITEMS.getValue(entry.material)
                            .m_41466_().getString();
                    String req = needed + "x " + matName;
                    g.m_280056_(this.f_96547_, req, this.f_97735_ + 63, this.f_97736_ + 66,
                            0x988040, false);
                }
            }
        }
    }

    private void drawArrows(GuiGraphics g) {
        int arrowY = this.f_97736_ + 51;
        g.m_280056_(this.f_96547_, "+",   this.f_97735_ + 56, arrowY, 0xC89030, false);
        g.m_280056_(this.f_96547_, ">>>", this.f_97735_ + 104, arrowY, 0xC89030, false);
    }

    private void drawReforgeInfo(GuiGraphics g) {
        ItemStack weapon = this.f_97732_.f_38839_.get(0).m_7993_();
        // Info row sits 24 pixels below the panel top; the two early returns show a single hint
        // line for an empty slot 0 or an item with no config entry.
        int infoY = panelY + 24;
        if (weapon.m_41619_()) {
            g.m_280056_(this.f_96547_, "Place a reforgeable item",
                    panelX + 12, infoY, 0x807050, false);
            return;
        }
        ReforgeConfig.ReforgeEntry entry = ReforgeConfig.findEntry(weapon);
        if (entry == null) {
            g.m_280056_(this.f_96547_, "This item cannot be reforged",
                    panelX + 12, infoY, 0xFF6060, false);
            return;
        }
        int curLvl  = ReforgeMenu.getReforgeLevel(weapon);
        int nextLvl = curLvl + 1;
        // Level 0 displays as "None", any other level as "+N".
        String curStr = curLvl == 0 ? "None" : "+" + curLvl;
        g.m_280056_(this.f_96547_, "Level: " + curStr, panelX + 12, infoY, 0xB0A070, false);

        // When the next level would pass the maximum, "MAX LEVEL" replaces the preview and no
        // bonuses are listed.
        if (nextLvl > ReforgeConfig.getMaxLevel()) {
            g.m_280056_(this.f_96547_, "MAX LEVEL", panelX + panelW - 70, infoY, 0xFFE840, false);
        } else {
            g.m_280056_(this.f_96547_, "> +" + nextLvl, panelX + 80, infoY, 0xFFE840, false);
            List<ReforgeConfig.AttrBonus> bonuses = entry.getBonuses(nextLvl);
            int previewX = panelX + 120;
            for (ReforgeConfig.AttrBonus b : bonuses) {
                // For example "generic.attack_damage" becomes "attack damage" and then "Attack
                // damage" after the first letter is upper-cased.
                String attrName = b.attribute.m_135815_()
                        .replace("generic.", "").replace("_", " ");
                attrName = attrName.substring(0,1).toUpperCase() + attrName.substring(1);
                String val;
                // ADDITION amounts show with one decimal, so 2.0 gives "+2.0"; other operations
                // are shown as a percentage, so 0.05 gives "+5%".
                if (b.operation == AttributeModifier.Operation.ADDITION) {
                    val = "+" + String.format("%.1f", b.amount);
                } else {
                    val = "+" + String.format("%.0f%%", b.amount * 100);
                }
                String txt = attrName + " " + val;
                g.m_280056_(this.f_96547_, txt, previewX, infoY, 0xA8A070, false);
                // Each bonus is placed after the previous one's measured width plus a 6-pixel gap,
                // all on the same row.
                previewX += this.f_96547_.m_92895_(txt) + 6;
            }
        }
    }

    private void drawConfirmButton(GuiGraphics g, int mx, int my) {
        if (confirmBtn == null) return;

        boolean hover  = confirmBtn.contains(mx, my);
        boolean active = canReforge();
        long t = System.currentTimeMillis();
        // An active, hovered button is drawn one pixel higher; every rectangle and the label
        // subtract lift so they move together.
        int lift = (active && hover) ? 1 : 0;

        // Inner pulse alpha ranges 9 to 23 and outer glow alpha 3 to 15; the inner glow layer adds
        // 0x0A, giving 13 to 25.
        int pulse = 0x10 + (int)(Math.sin(t / 260.0) * 7);
        int glow = 0x09 + (int)(Math.sin(t / 340.0) * 6);

        if (active) {
            g.m_280509_(confirmBtn.x - 4, confirmBtn.y - 3 - lift, confirmBtn.x + confirmBtn.w + 4,
                    confirmBtn.y + confirmBtn.h + 3 - lift, (glow << 24) | 0xF0B040);
            g.m_280509_(confirmBtn.x - 2, confirmBtn.y - 2 - lift, confirmBtn.x + confirmBtn.w + 2,
                    confirmBtn.y + confirmBtn.h + 2 - lift, ((glow + 0x0A) << 24) | 0xC88424);
        }

        // Colours come in three sets: hovered active, idle active, and inactive when slot 2 is
        // empty.
        int outer = active ? (hover ? 0xFFD6A538 : 0xC28F4F16) : 0x50483A24;
        int top = active ? (hover ? 0xF03A1B08 : 0xC22A1306) : 0x60301810;
        int bottom = active ? (hover ? 0xE0220D04 : 0xB2180903) : 0x50201008;
        int shine = active ? (hover ? 0x6EFFE7A8 : 0x34E3B45A) : 0x10202010;

        g.m_280509_(confirmBtn.x, confirmBtn.y - lift, confirmBtn.x + confirmBtn.w,
                confirmBtn.y + confirmBtn.h - lift, outer);
        // Splits the 18-pixel face at its half, 9 pixels down, into a top and bottom shade.
        int mid = confirmBtn.y - lift + confirmBtn.h / 2;
        g.m_280509_(confirmBtn.x + 1, confirmBtn.y + 1 - lift, confirmBtn.x + confirmBtn.w - 1,
                mid, top);
        g.m_280509_(confirmBtn.x + 1, mid, confirmBtn.x + confirmBtn.w - 1,
                confirmBtn.y + confirmBtn.h - 1 - lift, bottom);
        g.m_280509_(confirmBtn.x + 8, confirmBtn.y + 2 - lift, confirmBtn.x + confirmBtn.w - 8,
                confirmBtn.y + 3 - lift, shine);

        if (active) {
            g.m_280509_(confirmBtn.x + 2, confirmBtn.y + 2 - lift,
                    confirmBtn.x + confirmBtn.w - 2, confirmBtn.y + confirmBtn.h - 2 - lift,
                    (pulse << 24) | 0x5C2E0A);
        }

        String txt = "Reforge";
        int textColor = active ? (hover ? 0xFFFFF4CF : 0xFFE3BC73) : 0xFF5F5038;
        int shadowColor = active ? 0x50000000 : 0x30000000;
        // Vertically centres 8-pixel text in the 18-pixel button: (18 - 8) / 2 = 5; the shadow is
        // drawn one pixel lower first so the label sits over it.
        int ty = confirmBtn.y + (confirmBtn.h - 8) / 2 - lift;
        ctr(g, txt, confirmBtn.x + confirmBtn.w / 2, ty + 1, shadowColor);
        ctr(g, txt, confirmBtn.x + confirmBtn.w / 2, ty, textColor);
    }

    private void ctr(GuiGraphics g, String text, int cx, int y, int color) {
        // Centres horizontally by subtracting half the measured width from cx, using integer
        // division.
        g.m_280056_(this.f_96547_, text, cx - this.f_96547_.m_92895_(text) / 2, y, color, false);
    }

    @Override
    public boolean m_7043_() { return false; }
}
