/*
 * Shows a two-column panel of on/off rows built from HoryzenClientConfig.ENTRIES, plus buttons to
 * open the book and to close. m_7856_ computes every position into fields and the rows and
 * sections lists. m_88315_ draws from those stored positions, and m_6375_ hit-tests the same
 * rectangles, so drawing and clicking stay aligned. Clicking a row flips its config value through
 * HoryzenClientConfig.set, and m_7379_ hands control back to the parent screen.
 */
package me.odin.horyzencore.config;

import java.util.ArrayList;
import java.util.List;

import me.odin.horyzencore.book.HoryzenBookScreen;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public class HoryzenSettingsScreen extends Screen {
    /**
     * Not final: m_7856_ recomputes it from f_96543_ and keeps it between 130 and 190.
     */
    private int COL_W = 190;
    private static final int ROW_H = 24;
    private static final int SECTION_H = 16;

    /**
     * May be null; m_7379_ passes it on as is, and m_7043_ then returns false.
     */
    private final @Nullable Screen parent;
    private final List<Row> rows = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();

    private int left;
    private int top;
    private int panelW;
    private int panelH;
    private int doneX0;
    private int doneX1;
    private int bookX0;
    private int bookX1;
    private int buttonsY;

    /**
     * x and y are absolute pixel positions, fixed when m_7856_ runs.
     */
    private record Row(HoryzenClientConfig.Entry entry, int x, int y) {}
    private record Section(String title, int x, int y) {}

    public HoryzenSettingsScreen(@Nullable Screen parent) {
        super(Component.m_237113_("Horyzen Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Clearing first makes a repeated call rebuild the lists instead of appending duplicates.
        rows.clear();
        sections.clear();
        // With f_96543_ = 300: (300 - 44) / 2 = 128, raised to 130. With f_96543_ = 500: 228,
        // capped at 190.
        COL_W = Math.max(130, Math.min(190, (this.f_96543_ - 44) / 2));
        // The total is a 14 px margin, a column, an 8 px gap, a column and a 14 px margin,
        // matching lx = left + 14 and rx = left + 22 + COL_W.
        panelW = COL_W * 2 + 36;
        // "Interface" entries fill the left column, all other sections the right one.
        int leftHeight = 0;
        int rightHeight = 0;
        String lastLeft = null;
        String lastRight = null;
        // This first pass only measures column heights. A heading is counted whenever the section
        // differs from the last one in that column.
        for (HoryzenClientConfig.Entry e : HoryzenClientConfig.ENTRIES) {
            boolean leftCol = e.section().equals("Interface");
            if (leftCol) {
                if (!e.section().equals(lastLeft)) {
                    leftHeight += SECTION_H;
                    lastLeft = e.section();
                }
                leftHeight += ROW_H;
            } else {
                if (!e.section().equals(lastRight)) {
                    // Every right-column heading except the first gets 6 px more. With the current
                    // entries, the left column is 16 + 6 × 24 = 160, the right is 16 + 72 + 22 +
                    // 48 = 158, so body = 160.
                    rightHeight += SECTION_H + (lastRight == null ? 0 : 6);
                    lastRight = e.section();
                }
                rightHeight += ROW_H;
            }
        }
        int body = Math.max(leftHeight, rightHeight);
        // The panel adds 34 px for the title band and 40 px for the divider and buttons; for the
        // example above, panelH = 234.
        panelH = 34 + body + 40;
        left = (this.f_96543_ - panelW) / 2;
        // top is kept at least 4, so a panel taller than f_96544_ overflows at the bottom, not the
        // top.
        top = Math.max(4, (this.f_96544_ - panelH) / 2);

        int lx = left + 14;
        int rx = left + 22 + COL_W;
        int ly = top + 34;
        int ry = top + 34;
        // Reset so the placing pass sees the same heading changes the measuring pass counted.
        lastLeft = null;
        lastRight = null;
        for (HoryzenClientConfig.Entry e : HoryzenClientConfig.ENTRIES) {
            if (e.section().equals("Interface")) {
                if (!e.section().equals(lastLeft)) {
                    sections.add(new Section(e.section(), lx, ly));
                    ly += SECTION_H;
                    lastLeft = e.section();
                }
                rows.add(new Row(e, lx, ly));
                ly += ROW_H;
            } else {
                if (!e.section().equals(lastRight)) {
                    // This must mirror the + 6 in the measuring pass, or rows would overrun
                    // panelH.
                    if (lastRight != null) ry += 6;
                    sections.add(new Section(e.section(), rx, ry));
                    ry += SECTION_H;
                    lastRight = e.section();
                }
                rows.add(new Row(e, rx, ry));
                ry += ROW_H;
            }
        }

        // Both buttons are 18 px tall and sit 28 px above the panel's bottom edge.
        buttonsY = top + panelH - 28;
        bookX0 = left + 14;
        bookX1 = bookX0 + 130;
        doneX1 = left + panelW - 14;
        // Done is 90 px wide and aligned to the right margin; the book button is 130 px wide and
        // aligned to the left margin.
        doneX0 = doneX1 - 90;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        EldenUI.backdrop(g, this.f_96543_, this.f_96544_);
        EldenUI.panel(g, left, top, left + panelW, top + panelH);
        g.m_280024_(left + 1, top + 1, left + panelW - 1, top + 30, 0x16C8A862, 0x00C8A862);
        EldenUI.title(g, this.f_96547_, "SETTINGS", left + panelW / 2, top + 10, panelW / 2 - 16);

        // midX falls inside the 8 px gap, since the left column ends at left + 14 + COL_W.
        int midX = left + 18 + COL_W;
        g.m_280024_(midX, top + 34, midX + 1, top + panelH / 2, 0x00C8A862, 0x50C8A862);
        g.m_280024_(midX, top + panelH / 2, midX + 1, top + panelH - 36, 0x50C8A862, 0x00C8A862);

        for (Section s : sections) EldenUI.section(g, this.f_96547_, s.title(), s.x(), s.y() + 3, COL_W);

        for (Row r : rows) {
            // The hit box starts 4 px left of the text and is ROW_H - 2 tall, leaving a 2 px gap
            // between rows; m_6375_ uses the same box.
            boolean hover = inside(mouseX, mouseY, r.x() - 4, r.y(), COL_W + 4, ROW_H - 2);
            if (hover) EldenUI.rowHighlight(g, r.x() - 4, r.y(), r.x() + COL_W, r.y() + ROW_H - 2);
            // The value is read every frame, so a change made elsewhere shows at once.
            boolean on = r.entry().get();
            g.m_280056_(this.f_96547_, r.entry().label(), r.x() + 2, r.y() + 3, on ? 0xFFF5EEDC : 0xFFA0957F, false);
            EldenUI.scaled(g, this.f_96547_, Component.m_237113_(r.entry().description()), r.x() + 2, r.y() + 13, 0.7f, 0xFF6A6252, false);
            EldenUI.toggle(g, r.x() + COL_W - 26, r.y() + 6, on, hover);
        }

        EldenUI.divider(g, left + 14, left + panelW - 14, buttonsY - 8);
        EldenUI.button(g, this.f_96547_, bookX0, buttonsY, bookX1, buttonsY + 18,
                "Open Horyzen Book", inside(mouseX, mouseY, bookX0, buttonsY, bookX1 - bookX0, 18), true, false);
        EldenUI.button(g, this.f_96547_, doneX0, buttonsY, doneX1, buttonsY + 18,
                "Done", inside(mouseX, mouseY, doneX0, buttonsY, doneX1 - doneX0, 18), true, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons, and clicks that miss, go to super.
        if (button == 0) {
            for (Row r : rows) {
                if (inside(mouseX, mouseY, r.x() - 4, r.y(), COL_W + 4, ROW_H - 2)) {
                    // The new value is the inverse of get(), so an unreadable value flips from its
                    // default; if set fails, the row stays as drawn.
                    HoryzenClientConfig.set(r.entry().value(), !r.entry().get());
                    click();
                    // The method returns on the first hit; rows never overlap, so at most one can
                    // match.
                    return true;
                }
            }
            if (inside(mouseX, mouseY, bookX0, buttonsY, bookX1 - bookX0, 18)) {
                click();
                // This screen is passed as the book's parent.
                Minecraft.m_91087_().m_91152_(new HoryzenBookScreen(this));
                return true;
            }
            if (inside(mouseX, mouseY, doneX0, buttonsY, doneX1 - doneX0, 18)) {
                click();
                this.m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        // This screen pauses only when a parent exists and that parent pauses.
        return parent != null && parent.m_7043_();
    }

    private static void click() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The right and bottom edges are excluded, so touching boxes never both match one point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
