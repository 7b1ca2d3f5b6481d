/*
 * Replaces AbstractButton's renderWidget with EldenUI's body and text while
 * HoryzenClientConfig.eldenWidgets() is on; while it is off, the original method runs untouched.
 */
package me.odin.horyzencore.mixins;

import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractButton.class)
public abstract class EldenButtonMixin extends AbstractWidget {
    /**
     * Exists only so the class compiles as an AbstractWidget subclass; Mixin does not apply it to
     * the target.
     */
    private EldenButtonMixin(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true, require = 0)
    private void horyzencore$eldenButton(GuiGraphics g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Returning without cancelling lets the original renderWidget run.
        if (!HoryzenClientConfig.eldenWidgets()) return;
        boolean hover = this.f_93623_ && this.m_198029_();
        int x0 = this.m_252754_(), y0 = this.m_252907_();
        EldenUI.buttonBody(g, x0, y0, x0 + this.f_93618_, y0 + this.f_93619_, hover, this.f_93623_, false, this.f_93625_);
        int color = this.packedFGColor != -1 ? this.packedFGColor : EldenUI.buttonTextColor(hover, this.f_93623_, false);
        // Keeps the low 24 bits and puts Mth.m_14167_ of f_93625_ times 255 in the top byte, e.g.
        // 0x80123456 first becomes 0x00123456 before that byte is shifted in.
        color = (color & 0x00FFFFFF) | (Mth.m_14167_(this.f_93625_ * 255.0f) << 24);
        ((AbstractButton) (Object) this).m_280139_(g, Minecraft.m_91087_().f_91062_, color);
        // Cancelling at HEAD skips the whole original body, so the original drawing does not also
        // run.
        ci.cancel();
    }
}
