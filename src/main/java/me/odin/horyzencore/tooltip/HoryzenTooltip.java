package me.odin.horyzencore.tooltip;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Two-block tooltip renderer: a title block tinted in the accent colour and
 * a body block below it, separated by a trail line, drawn on the Elden
 * tooltip panel.
 *
 * <p>Rendered at Z=450 so it sits above item names and counts.
 */
@OnlyIn(Dist.CLIENT)
public final class HoryzenTooltip {
    private HoryzenTooltip() {
    }

    private static final int MAX_WIDTH = 220;
    private static final int PAD = 5;
    private static final int LINE = 10;
    private static final int TITLE_GAP = 5;

    /**
     * @param lines first entry is the title (wrapped alone and tinted by
     *              {@code accent}); the rest are the body, with empty strings
     *              rendered as vertical breathing room
     */
    public static void render(GuiGraphics g, Font font, List<Component> lines, int mouseX, int mouseY, int accent) {
        // An empty list draws nothing; the title is always lines.get(0), so the check guards that
        // index.
        if (lines.isEmpty()) {
            return;
        }

        List<FormattedCharSequence> title = font.m_92923_(lines.get(0), MAX_WIDTH);
        List<FormattedCharSequence> body = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            Component line = lines.get(i);
            // Blank body lines become a single empty sequence so they keep a LINE of vertical
            // space instead of wrapping to nothing.
            if (line.getString().isEmpty()) {
                body.add(FormattedCharSequence.f_13691_);
            } else {
                body.addAll(font.m_92923_(line, MAX_WIDTH));
            }
        }

        int width = 0;
        for (FormattedCharSequence line : title) {
            width = Math.max(width, font.m_92724_(line));
        }
        for (FormattedCharSequence line : body) {
            width = Math.max(width, font.m_92724_(line));
        }
        // The trailing -2 trims the gap under the last line; with no body the title gap is dropped
        // too. Example: 1 title and 2 body lines give 10 + 5 + 20 - 2 = 33.
        int height = title.size() * LINE + (body.isEmpty() ? 0 : TITLE_GAP + body.size() * LINE) - 2;

        int x = mouseX + 12;
        int y = mouseY - 12;
        // If the box would run off the right edge, flip it to the left of the cursor, but never
        // closer than PAD to the left edge.
        if (x + width + PAD > g.m_280182_()) {
            x = Math.max(PAD, mouseX - 16 - width);
        }
        if (y + height + PAD > g.m_280206_()) {
            y = g.m_280206_() - height - PAD;
        }
        // Checked after the bottom clamp so a tooltip taller than the screen pins to the top
        // rather than going above it.
        if (y < PAD) {
            y = PAD;
        }

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // The push/pop pair must stay balanced, or the Z lift leaks into later rendering.
        pose.m_252880_(0, 0, 450);

        EldenUI.tooltipBox(g, x - PAD, y - PAD, x + width + PAD, y + height + PAD, 0xC8A862);

        int ty = y;
        for (FormattedCharSequence line : title) {
            g.m_280649_(font, line, x, ty, 0xFF000000 | accent, true);
            ty += LINE;
        }
        if (!body.isEmpty()) {
            // The divider is drawn just below the last title line, before ty advances by
            // TITLE_GAP.
            EldenUI.trailLine(g, x - 2, x + width + 2, ty + 1, EldenUI.withAlpha(accent, 0x90));
            ty += TITLE_GAP;
            for (FormattedCharSequence line : body) {
                g.m_280649_(font, line, x, ty, 0xFFE4DAC2, true);
                ty += LINE;
            }
        }

        pose.m_85849_();
    }
}
