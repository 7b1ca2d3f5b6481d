// Stand-in for Minecraft's AbstractSliderButton: a widget holding a 0..1 value set by clicking along it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.spongepowered.asm.mixin.Mixins;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_; // value

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // renderWidget
        if (Mixins.head(this, AbstractSliderButton.class, "renderWidget", g, mouseX, mouseY, partialTick)) return;
        int hx = m_252754_() + (int) (f_93577_ * (f_93618_ - 8));
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        g.m_280509_(hx, m_252907_(), hx + 8, m_252907_() + f_93619_, 0xFFC0C0C0);
        m_280372_(g, Minecraft.m_91087_().f_91062_, 2, (f_93623_ ? 0xFFFFFF : 0xA0A0A0) | Math.round(f_93625_ * 255.0F) << 24);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) { // onClick
        // Only stores the clamped value; Minecraft's slider also applies the value, updates its
        // message and follows drags.
        f_93577_ = Math.max(0.0, Math.min(1.0, (mouseX - (m_252754_() + 4)) / (f_93618_ - 8)));
    }
}
