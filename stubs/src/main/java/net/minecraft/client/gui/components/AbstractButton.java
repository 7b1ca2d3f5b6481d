// Stand-in for Minecraft's AbstractButton: a widget pressed by a click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixins;

public abstract class AbstractButton extends AbstractWidget {
    protected static final ResourceLocation WIDGETS_LOCATION = new ResourceLocation("textures/gui/widgets.png");

    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void m_5691_(); // onPress

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // renderWidget
        if (Mixins.head(this, AbstractButton.class, "renderWidget", g, mouseX, mouseY, partialTick)) return;
        int v = !f_93623_ ? 0 : m_198029_() ? 2 : 1;
        g.blitNineSliced(WIDGETS_LOCATION, m_252754_(), m_252907_(), f_93618_, f_93619_, 20, 4, 200, 20, 0, 46 + v * 20);
        int color = packedFGColor != -1 ? packedFGColor : f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        m_280139_(g, Minecraft.m_91087_().f_91062_, color | Math.round(f_93625_ * 255.0F) << 24);
    }

    public void m_280139_(GuiGraphics g, Font font, int color) { m_280372_(g, font, 2, color); } // renderString

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_5691_(); } // onClick

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (!f_93623_ || !f_93624_) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // No sound is played here, unlike Minecraft, which plays the button click sound before
            // onPress.
            m_5691_();
            return true;
        }
        return false;
    }
}
