/*
 * Redraws AbstractSliderButton's renderWidget in the EldenUI style while eldenWidgets() is on. It
 * draws a body, a bar up to the handle, an outlined 8-pixel handle with a diamond at its centre,
 * then the message text. It then cancels the original.
 */
package me.odin.horyzencore.mixins;

import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSliderButton.class)
public abstract class EldenSliderMixin extends AbstractWidget {
    /**
     * Shadowed from the target so the handle position can be computed from it.
     */
    @Shadow protected double f_93577_;

    private EldenSliderMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true, require = 0)
    private void horyzencore$eldenSlider(GuiGraphics g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!HoryzenClientConfig.eldenWidgets()) return;
        boolean hover = this.f_93623_ && this.m_198029_();
        float a = this.f_93625_;
        int x0 = this.m_252754_(), y0 = this.m_252907_(), x1 = x0 + this.f_93618_, y1 = y0 + this.f_93619_;
        // The body gets hover false here; hover only changes the bar, handle edge, diamond and
        // text colours.
        EldenUI.buttonBody(g, x0, y0, x1, y1, false, this.f_93623_, false, a);
        // Scales f_93577_ over the width minus 8 so the 8-pixel handle stays inside the body. For
        // example, width 150 and 0.5 give hx = x0 + 71, and the handle then spans x0 + 71 to x0 +
        // 79.
        int hx = x0 + (int) (this.f_93577_ * (this.f_93618_ - 8));
        // The bar runs from x0 + 1 to the handle's middle along rows y1 - 3 to y1 - 1. It is
        // skipped when hx is at most x0 + 1.
        if (hx > x0 + 1) g.m_280509_(x0 + 1, y1 - 3, hx + 4, y1 - 1, EldenUI.alpha(hover ? 0xB0C8A862 : 0x80C8A862, a));
        g.m_280509_(hx, y0, hx + 8, y1, EldenUI.alpha(0xFF050403, a));
        g.m_280024_(hx + 1, y0 + 1, hx + 7, y1 - 1, EldenUI.alpha(0xFF2A241A, a), EldenUI.alpha(0xFF15120D, a));
        int edge = EldenUI.alpha(EldenUI.withAlpha(0xFFC8A862, hover ? 240 : 144), a);
        g.m_280509_(hx, y0, hx + 8, y0 + 1, edge);
        g.m_280509_(hx, y1 - 1, hx + 8, y1, edge);
        g.m_280509_(hx, y0, hx + 1, y1, edge);
        g.m_280509_(hx + 7, y0, hx + 8, y1, edge);
        EldenUI.diamond(g, hx + 4, (y0 + y1) / 2, 1, EldenUI.alpha(hover ? 0xFFEACF8E : 0xFFC8A862, a));
        int color = this.packedFGColor != -1 ? this.packedFGColor : EldenUI.buttonTextColor(hover, this.f_93623_, false);
        // Same alpha replacement as the text colour of a plain button: low 24 bits kept, top byte
        // taken from a.
        color = (color & 0x00FFFFFF) | (Mth.m_14167_(a * 255.0f) << 24);
        this.m_280372_(g, Minecraft.m_91087_().f_91062_, 2, color);
        ci.cancel();
    }
}
