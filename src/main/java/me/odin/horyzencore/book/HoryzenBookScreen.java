package me.odin.horyzencore.book;

import java.util.List;
import java.util.Locale;

import me.odin.horyzencore.config.HoryzenSettingsScreen;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Horyzen Book: a two-pane reference. The chapter list sits on the left; the
 * selected chapter's page opens on the right, with its back/next controls along the
 * bottom.
 */
@OnlyIn(Dist.CLIENT)
public class HoryzenBookScreen extends Screen {
    /**
     * Width of the chapter column; the row highlight extends 4 pixels past it on each side.
     */
    private static final int LIST_W = 120;
    /**
     * Row pitch of the chapter list; highlights and hit boxes use ROW_H - 1, leaving a one-pixel
     * gap between rows.
     */
    private static final int ROW_H = 15;
    /**
     * Opaque ARGB gold; flush uses the same RGB without the alpha byte.
     */
    private static final int GOLD = 0xFFEACF8E;

    /** Where the reader last was, so reopening the book resumes there. */
    private static int lastChapter;
    private static int lastPage;

    /**
     * Screen passed back when the book closes; may be null.
     */
    @Nullable private final Screen parent;
    private List<BookContent.Chapter> chapters = List.of();
    private int chapter;
    private int page;
    private int listScroll;
    /**
     * Pixel offset of the page content, kept within 0..maxScroll by drawPage on every frame.
     */
    private int contentScroll;
    /**
     * Total height of the current page's elements, written by drawPage and read by the scroll
     * handler.
     */
    private int contentHeight;

    private int left, top, panelW, panelH;
    private int listX0, listX1, listY0, listY1;
    private int contentX0, contentX1, contentY0, contentY1;
    private int footerY;
    private int prevX0, prevX1, nextX0, nextX1;
    private int settingsX0, settingsX1;

    public HoryzenBookScreen(@Nullable Screen parent) {
        super(Component.m_237113_("Horyzen Book"));
        this.parent = parent;
    }

    /**
     * Restores the saved chapter and page, then derives the panel and every region from the screen
     * size. For example, a 640x360 screen gives panelW 480, panelH 292, left 80 and top 34. That
     * puts the list at x 90..210, the footer at y 300, the content area at x 226..546 and y
     * 82..292, Back at 226..296 and Next at 476..546.
     */
    @Override
    protected void m_7856_() {
        chapters = BookContent.load();
        chapter = Mth.m_14045_(lastChapter, 0, chapters.size() - 1);
        // Page index is bounded by the page count of the chapter chosen on the previous line, so
        // that line must run first.
        page = Mth.m_14045_(lastPage, 0, chapters.get(chapter).pages().size() - 1);

        panelW = Math.min(this.f_96543_ - 16, 480);
        panelH = Math.min(this.f_96544_ - 16, 292);
        left = (this.f_96543_ - panelW) / 2;
        top = (this.f_96544_ - panelH) / 2;

        listX0 = left + 10;
        listX1 = listX0 + LIST_W;
        listY0 = top + 32;

        // The bottom 26 pixels hold the buttons; list and content both stop 8 pixels above that.
        int FOOTER_H = 26;
        footerY = top + panelH - FOOTER_H;
        listY1 = footerY - 8;
        contentX0 = listX1 + 16;
        contentX1 = left + panelW - 14;
        contentY0 = top + 48;
        contentY1 = footerY - 8;

        settingsX0 = listX0;
        settingsX1 = listX1;
        prevX0 = contentX0;
        prevX1 = contentX0 + 70;
        nextX1 = contentX1;
        nextX0 = contentX1 - 70;
    }

    /**
     * Paints back to front: backdrop, panel, title band, divider, then list, page and footer. The
     * superclass call comes last so anything it draws lands on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        EldenUI.backdrop(g, this.f_96543_, this.f_96544_);
        EldenUI.panel(g, left, top, left + panelW, top + panelH);

        // Title band across the top.
        g.m_280024_(left + 1, top + 1, left + panelW - 1, top + 30,
                0x18C8A862, 0x00C8A862);
        EldenUI.title(g, this.f_96547_, "HORYZEN BOOK", left + panelW / 2, top + 10, panelW / 2 - 18);

        // The divider is split at its midpoint into two gradients that fade toward the ends, so it
        // is brightest in the middle. With the layout above, the split is at (66 + 300) / 2 = 183.
        int divX = listX1 + 7;
        g.m_280024_(divX, listY0, divX + 1, (listY0 + footerY) / 2, 0x00C8A862, 0x60C8A862);
        g.m_280024_(divX, (listY0 + footerY) / 2, divX + 1, footerY, 0x60C8A862, 0x00C8A862);

        drawChapterList(g, mouseX, mouseY);
        drawPage(g, mouseX, mouseY);
        drawFooter(g, mouseX, mouseY);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void drawChapterList(GuiGraphics g, int mouseX, int mouseY) {
        // Number of whole rows that fit, e.g. (292 - 66) / 15 = 15. The scroll bound below stops
        // the list from scrolling past its last full screen.
        int visible = (listY1 - listY0) / ROW_H;
        listScroll = Mth.m_14045_(listScroll, 0, Math.max(0, chapters.size() - visible));

        // Clipping hides rows that are only partly inside the list area; the loop skips rows that
        // are fully outside it.
        g.m_280588_(listX0 - 4, listY0, listX1 + 4, listY1);
        for (int i = 0; i < chapters.size(); i++) {
            int y = listY0 + (i - listScroll) * ROW_H;
            if (y + ROW_H < listY0 || y > listY1) continue;
            BookContent.Chapter c = chapters.get(i);
            boolean selected = i == chapter;
            // Hover also requires mouseY < listY1 so that a clipped row below the list edge does
            // not light up.
            boolean hover = !selected && inside(mouseX, mouseY, listX0, y, LIST_W, ROW_H - 1) && mouseY < listY1;

            if (selected) {
                EldenUI.rowHighlight(g, listX0 - 4, y, listX1 + 4, y + ROW_H - 1);
                EldenUI.diamond(g, listX0 - 1, y + ROW_H / 2, 1, GOLD);
            } else if (hover) {
                g.m_280509_(listX0 - 4, y, listX1 + 4, y + ROW_H - 1, 0x18C8A862);
            }
            BookIllustrations.item(g, BookIllustrations.stack(c.icon()), listX0 + 10, y + 7, 0.6f);
            int color = selected ? 0xFFF5EEDC : (hover ? 0xFFE4DAC2 : 0xFFA0957F);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(c.title(), LIST_W - 22),
                    listX0 + 19, y + 4, color, false);
        }
        g.m_280618_();
    }

    private void drawPage(GuiGraphics g, int mouseX, int mouseY) {
        BookContent.Chapter c = chapters.get(chapter);

        Component chapterTitle = EldenUI.serif(c.title().toUpperCase(Locale.ROOT));
        g.m_280614_(this.f_96547_, chapterTitle, contentX0, top + 33, 0xFFF5EEDC, false);
        int tw = this.f_96547_.m_92852_(chapterTitle);
        EldenUI.trailLine(g, contentX0 + tw + 6, contentX1, top + 37, 0x90C8A862);

        List<BookContent.Element> elements = c.pages().get(page);
        int areaW = contentX1 - contentX0;
        contentHeight = measure(elements, areaW);
        // Scroll range is how far the content overflows its area, or 0 when it fits.
        int maxScroll = Math.max(0, contentHeight - (contentY1 - contentY0));
        contentScroll = Mth.m_14045_(contentScroll, 0, maxScroll);

        // illustrations re-register their controls below
        BookIllustrations.buttonX1 = -1;
        BookIllustrations.buttonX0 = -1;

        g.m_280588_(contentX0 - 2, contentY0 - 2, contentX1 + 2, contentY1);
        int y = contentY0 - contentScroll;
        for (BookContent.Element e : elements) {
            y += drawElement(g, e, contentX0, y, areaW, mouseX, mouseY);
        }
        g.m_280618_();

        if (maxScroll > 0) {
            int trackH = contentY1 - contentY0;
            // Thumb length is proportional to the visible share, with a minimum of 12. For
            // example, trackH 210 and contentHeight 420 give a thumb of 105 and maxScroll 210; at
            // contentScroll 105 the thumb starts at 82 + 105 * 105 / 210 = 134.
            int thumbH = Math.max(12, trackH * trackH / contentHeight);
            int thumbY = contentY0 + (trackH - thumbH) * contentScroll / maxScroll;
            g.m_280509_(contentX1 + 5, contentY0, contentX1 + 6, contentY1, 0x30C8A862);
            g.m_280509_(contentX1 + 4, thumbY, contentX1 + 7, thumbY + thumbH, 0xA0C8A862);
        }
    }

    private static final int LINE_H = 10;

    /**
     * Sums the per-element heights; drawElement uses the same elementHeight, so measuring and
     * drawing advance y by identical amounts.
     */
    private int measure(List<BookContent.Element> elements, int areaW) {
        int h = 0;
        for (BookContent.Element e : elements) h += elementHeight(e, areaW);
        return h;
    }

    private int elementHeight(BookContent.Element e, int areaW) {
        return switch (e.type()) {
            case HEADING -> 15;
            // Wrapped line count times LINE_H, plus 5 pixels of spacing after the paragraph.
            case TEXT -> f_96547_.m_92923_(markup(e.text()), areaW).size() * LINE_H + 5;
            case ILLUSTRATION -> BookIllustrations.height(e.id()) + 6;
            // A caption adds 16 pixels below the image; without one the margin is 6.
            case IMAGE -> imageHeight(e, areaW) + (e.text().isEmpty() ? 6 : 16);
            case ITEMS -> 16 + 16;
            case SPACER -> e.height();
        };
    }

    /** Scaled height of an image element, shrunk to fit the page width. */
    private int imageHeight(BookContent.Element e, int areaW) {
        // Only ever scales down. A 640x200 image in a 320-wide area gets scale 0.5 and height 100;
        // a 200-wide one keeps scale 1. Math.max guards against a zero width.
        float scale = Math.min(1f, (float) areaW / Math.max(1, e.width()));
        return Math.round(e.height() * scale);
    }

    private int drawElement(GuiGraphics g, BookContent.Element e, int x, int y, int areaW,
                             int mouseX, int mouseY) {
        // Height is returned even when nothing is drawn, so the caller's running y stays correct
        // for the elements that follow.
        int h = elementHeight(e, areaW);
        // Off-view elements only have their height measured, not drawn.
        if (y > contentY1 || y + h < contentY0 - 2) return h;

        switch (e.type()) {
            case HEADING -> EldenUI.section(g, f_96547_, e.text(), x, y + 3, areaW);
            case TEXT -> {
                List<FormattedCharSequence> lines = f_96547_.m_92923_(markup(e.text()), areaW);
                for (int i = 0; i < lines.size(); i++) {
                    g.m_280649_(f_96547_, lines.get(i), x, y + i * LINE_H, 0xFFE4DAC2, false);
                }
            }
            case ILLUSTRATION -> BookIllustrations.draw(e.id(), g, f_96547_, x, y + 2, areaW, mouseX, mouseY);
            case IMAGE -> {
                // Images missing from the resource manager are skipped, but their measured height
                // is still reserved.
                if (e.image() == null
                        || Minecraft.m_91087_().m_91098_().m_213713_(e.image()).isEmpty()) {
                    break;
                }
                float scale = Math.min(1f, (float) areaW / Math.max(1, e.width()));
                int dw = Math.round(e.width() * scale);
                int dh = Math.round(e.height() * scale);
                int ix = x + (areaW - dw) / 2;
                // A framed backing so a transparent-edged cutout still reads.
                g.m_280509_(ix - 2, y + 1, ix + dw + 2, y + dh + 5, 0xFF2C261C);
                // The full source texture is drawn into the scaled dw x dh box.
                g.m_280411_(e.image(), ix, y + 3, dw, dh, 0f, 0f, e.width(), e.height(), e.width(), e.height());
                if (!e.text().isEmpty()) {
                    EldenUI.scaledCentered(g, f_96547_, Component.m_237113_(e.text()),
                            x + areaW / 2f, y + dh + 8, 0.75f, 0xFFA0957F, false);
                }
            }
            case ITEMS -> {
                int n = e.items().size();
                if (n > 0) {
                    // Slots are spaced up to 56 pixels apart and centred as a group. For three
                    // items in a 320-wide area, step is 56, start is x + 76 and the centres fall
                    // at x + 104, x + 160 and x + 216.
                    int step = Math.min(56, areaW / n);
                    int start = x + (areaW - step * n) / 2;
                    for (int i = 0; i < n; i++) {
                        int cx = start + i * step + step / 2;
                        EldenUI.slot(g, cx - 8, y + 2, 16, false);
                        BookIllustrations.item(g, BookIllustrations.stack(e.items().get(i)), cx, y + 10, 1f);
                        // Labels are optional per item; items without a matching label are drawn
                        // bare.
                        if (i < e.labels().size()) {
                            EldenUI.scaledCentered(g, f_96547_, Component.m_237113_(e.labels().get(i)),
                                    cx, y + 22, 0.7f, 0xFFA0957F, false);
                        }
                    }
                }
            }
        }
        return h;
    }

    private void drawFooter(GuiGraphics g, int mouseX, int mouseY) {
        EldenUI.fadeLine(g, left + 10, left + panelW - 10, footerY - 5, 0x60C8A862);

        BookContent.Chapter c = chapters.get(chapter);
        int pages = c.pages().size();
        // Back stays enabled on the first page of any chapter after the first, because flip
        // crosses chapter edges.
        boolean hasPrev = page > 0 || chapter > 0;
        boolean hasNext = page < pages - 1 || chapter < chapters.size() - 1;

        EldenUI.button(g, f_96547_, prevX0, footerY, prevX1, footerY + 16, "‹ Back",
                hasPrev && inside(mouseX, mouseY, prevX0, footerY, prevX1 - prevX0, 16), hasPrev, false);
        EldenUI.button(g, f_96547_, nextX0, footerY, nextX1, footerY + 16, "Next ›",
                hasNext && inside(mouseX, mouseY, nextX0, footerY, nextX1 - nextX0, 16), hasNext, true);

        // One diamond per page, 8 pixels apart and centred between the buttons. With three pages
        // they sit at mid - 8, mid and mid + 8, and the current page is larger and gold.
        int mid = (prevX1 + nextX0) / 2;
        for (int i = 0; i < pages; i++) {
            EldenUI.diamond(g, mid - (pages - 1) * 4 + i * 8, footerY + 8, i == page ? 2 : 1,
                    i == page ? GOLD : 0xFF6E5A33);
        }

        EldenUI.button(g, f_96547_, settingsX0, footerY, settingsX1, footerY + 16, "Settings",
                inside(mouseX, mouseY, settingsX0, footerY, settingsX1 - settingsX0, 16), true, false);
    }

    /** Renders text between asterisks as gold. */
    private Component markup(String raw) {
        // Stat/skill mentions are written with placeholder keys so they always carry the
        // player's actual bindings.
        String text = raw.replace("{stats}", keyName("key.horyzencore.open_stats", "H"))
                         .replace("{skills}", keyName("key.horyzencore.open_skills", "L"));
        MutableComponent out = Component.m_237119_();
        boolean gold = false;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Each asterisk closes the current run and toggles the colour. An unmatched asterisk
            // leaves the rest of the text gold, and doubled asterisks produce nothing because
            // empty runs are dropped.
            if (ch == '*') {
                flush(out, part, gold);
                gold = !gold;
            } else {
                part.append(ch);
            }
        }
        flush(out, part, gold);
        return out;
    }

    private static void flush(MutableComponent out, StringBuilder part, boolean gold) {
        // Empty runs are skipped, so no empty components are appended.
        if (part.length() == 0) return;
        Style style = gold ? Style.f_131099_.m_131148_(TextColor.m_131266_(0xEACF8E)) : Style.f_131099_;
        out.m_7220_(Component.m_237113_(part.toString()).m_130948_(style));
        // Clears the builder so the next run starts empty.
        part.setLength(0);
    }

    /**
     * Looks up a key mapping by its name and returns its display text. The fallback is used when
     * no mapping matches or when the display text is blank.
     */
    private static String keyName(String mapping, String fallback) {
        for (KeyMapping key : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (key.m_90860_().equals(mapping)) {
                String name = key.m_90863_().getString();
                return name.isBlank() ? fallback : name;
            }
        }
        return fallback;
    }

    /**
     * On the left button, tries in turn chapter rows, Back, Next, then the Settings button or an
     * illustration's registered button. The first hit consumes the click.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (int i = 0; i < chapters.size(); i++) {
                int y = listY0 + (i - listScroll) * ROW_H;
                // Skips rows above the list or starting below its bottom edge, mirroring the
                // culling in drawChapterList.
                if (y < listY0 - 1 || y + ROW_H > listY1 + ROW_H) continue;
                // Stops scanning once the click is below the clipped list region, so hidden rows
                // cannot be selected.
                if (mouseY >= listY1) break;
                if (inside(mouseX, mouseY, listX0 - 4, y, LIST_W + 8, ROW_H - 1)) {
                    // Clicking the chapter that is already open consumes the click without a sound
                    // or a page reset.
                    if (i != chapter) {
                        setPage(i, 0);
                        click();
                    }
                    return true;
                }
            }
            if (inside(mouseX, mouseY, prevX0, footerY, prevX1 - prevX0, 16)) {
                flip(-1);
                return true;
            }
            if (inside(mouseX, mouseY, nextX0, footerY, nextX1 - nextX0, 16)) {
                flip(1);
                return true;
            }
            if (inside(mouseX, mouseY, settingsX0, footerY, settingsX1 - settingsX0, 16)
                    || (BookIllustrations.buttonX0 >= 0
                    && mouseX >= BookIllustrations.buttonX0 && mouseX < BookIllustrations.buttonX1
                    && mouseY >= BookIllustrations.buttonY0 && mouseY < BookIllustrations.buttonY1)) {
                click();
                Minecraft.m_91087_().m_91152_(new HoryzenSettingsScreen(this));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Over the list, each wheel notch moves the list by one row in the opposite direction of
     * delta. Over the page, content scrolls 12 pixels per unit of delta. Only when that produces
     * no change, at either end or when nothing overflows, does the wheel turn the page, with delta
     * < 0 meaning forward.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX < listX1 + 6) {
            listScroll -= (int) Math.signum(delta);
            return true;
        }
        int maxScroll = Math.max(0, contentHeight - (contentY1 - contentY0));
        if (maxScroll > 0) {
            int before = contentScroll;
            contentScroll = Mth.m_14045_(contentScroll - (int) (delta * 12), 0, maxScroll);
            if (contentScroll != before) return true;
        }
        flip(delta < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        switch (key) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> { flip(-1); return true; }
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> { flip(1); return true; }
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> {
                if (chapter > 0) { setPage(chapter - 1, 0); click(); }
                return true;
            }
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> {
                if (chapter < chapters.size() - 1) { setPage(chapter + 1, 0); click(); }
                return true;
            }
            default -> {}
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    /** Turns one page; crossing a chapter edge lands on the next/previous chapter. */
    private void flip(int dir) {
        // At the last page of the last chapter, or the first page of the first, flip returns
        // early, so no page-turn sound plays.
        int pages = chapters.get(chapter).pages().size();
        if (dir > 0) {
            if (page < pages - 1) setPage(chapter, page + 1);
            else if (chapter < chapters.size() - 1) setPage(chapter + 1, 0);
            else return;
        } else {
            if (page > 0) setPage(chapter, page - 1);
            else if (chapter > 0) setPage(chapter - 1, chapters.get(chapter - 1).pages().size() - 1);
            else return;
        }
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0F));
    }

    /**
     * Central place for every navigation. It resets content scroll, saves the resume position, and
     * shifts the list so the chosen row shows. For example, with 15 visible rows, choosing chapter
     * 20 from scroll 0 sets listScroll to 6, showing rows 6..20.
     */
    private void setPage(int newChapter, int newPage) {
        chapter = newChapter;
        page = newPage;
        contentScroll = 0;
        lastChapter = chapter;
        lastPage = page;
        // Keep the new chapter visible in the list.
        int visible = (listY1 - listY0) / ROW_H;
        if (chapter < listScroll) listScroll = chapter;
        if (chapter >= listScroll + visible) listScroll = chapter - visible + 1;
    }

    /**
     * Switches the display back to the parent screen, which may be null.
     */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    private static void click() {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, while x + w and y + h are
     * outside.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
