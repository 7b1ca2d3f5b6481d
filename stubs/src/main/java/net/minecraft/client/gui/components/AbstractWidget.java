// Stand-in for Minecraft's AbstractWidget: a positioned, clickable, drawable element with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public int f_93618_; // width
    public int f_93619_; // height
    private int x, y;
    private Component message;
    protected boolean f_93622_; // isHovered
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    protected float f_93625_ = 1.0F; // alpha
    private boolean focused;
    protected int packedFGColor = -1;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        if (!f_93624_) return;
        // Hover comes from isMouseOver, so an inactive widget is never hovered here, while
        // Minecraft sets hover from the bounds alone.
        f_93622_ = m_5953_(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick); // renderWidget

    /** Draws the message centred in the widget, margin pixels in from each side. */
    protected void m_280372_(GuiGraphics g, Font font, int margin, int color) { // renderScrollingString
        int center = x + margin + (f_93618_ - 2 * margin) / 2;
        // Text wider than the space is neither scrolled nor clipped, unlike Minecraft, which
        // scrolls it inside a scissor.
        g.m_280614_(font, message, center - font.m_92852_(message) / 2, y + (f_93619_ - 8) / 2, color, true);
    }

    public void m_5716_(double mouseX, double mouseY) { // onClick
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) { // mouseClicked
        // No click sound is played here, unlike Minecraft.
        if (f_93623_ && f_93624_ && button == 0 && m_5953_(mx, my)) {
            m_5716_(mx, my);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5953_(double mx, double my) { // isMouseOver
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    public boolean m_198029_() { return f_93622_ || focused; } // isHoveredOrFocused

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; } // setFocused

    public void m_93650_(float alpha) { f_93625_ = alpha; } // setAlpha

    public int m_252754_() { return x; } // getX

    public int m_252907_() { return y; } // getY
}
