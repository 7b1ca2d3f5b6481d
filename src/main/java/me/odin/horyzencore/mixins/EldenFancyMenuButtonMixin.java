/*
 * While eldenWidgets() is on, stops the targeted ExtendedButton's renderBackground at its
 * blitNineSliced call and draws EldenUI's button body in its place. @Pseudo and require = 0 let
 * loading go ahead when that class or call is absent.
 */
package me.odin.horyzencore.mixins;

import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.keksuccino.fancymenu.util.rendering.ui.widget.button.ExtendedButton", remap = false)
public abstract class EldenFancyMenuButtonMixin extends Button {
    /**
     * Passes dummy values only so the class compiles against Button's constructor; Mixin does not
     * apply it to the target.
     */
    private EldenFancyMenuButtonMixin() {
        super(0, 0, 0, 0, Component.m_237119_(), button -> {
        }, supplier -> Component.m_237119_());
    }

    /**
     * The class-level remap = false covers the external method name, while remap = true on the
     * target keeps the GuiGraphics descriptor mapped.
     */
    @Inject(
            method = "renderBackground",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blitNineSliced(Lnet/minecraft/resources/ResourceLocation;IIIIIIIIII)V", remap = true),
            cancellable = true,
            require = 0
    )
    private void horyzencore$eldenFancyMenuButton(GuiGraphics g, CallbackInfo ci) {
        if (!HoryzenClientConfig.eldenWidgets()) return;
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        int x0 = this.m_252754_(), y0 = this.m_252907_();
        EldenUI.buttonBody(g, x0, y0, x0 + this.f_93618_, y0 + this.f_93619_, this.f_93623_ && this.m_198029_(), this.f_93623_, false, this.f_93625_);
        // Cancelling here ends renderBackground just before blitNineSliced, so neither that call
        // nor anything after it runs.
        ci.cancel();
    }
}
