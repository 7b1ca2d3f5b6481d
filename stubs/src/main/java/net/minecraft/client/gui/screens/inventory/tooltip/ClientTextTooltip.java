// Stand-in for Minecraft's ClientTextTooltip: a text line of a tooltip (drawn white with a shadow).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

public class ClientTextTooltip implements ClientTooltipComponent {
    private final FormattedCharSequence text;

    public ClientTextTooltip(FormattedCharSequence text) { this.text = text; }

    @Override
    public int m_142103_() { return 10; } // getHeight

    @Override
    public int m_142069_(Font font) { return font.m_92724_(text); } // getWidth

    @Override
    public void m_183452_(Font font, int x, int y, GuiGraphics g) { g.m_280649_(font, text, x, y, -1, true); } // renderImage (vanilla draws text in renderText)
}
