package me.odin.horyzencore.mixins;

import me.odin.horyzencore.ui.EldenScreens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the title and inventory labels of containers through EldenScreens.recolorLabel, so the
 * restyled containers show them in silver; other screens keep the stock grey.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class EldenContainerLabelsMixin extends Screen {
    @Shadow protected int f_97728_; // titleLabelX
    @Shadow protected int f_97729_; // titleLabelY
    @Shadow protected int f_97730_; // inventoryLabelX
    @Shadow protected int f_97731_; // inventoryLabelY
    @Shadow @Final protected Component f_169604_; // playerInventoryTitle

    /**
     * Mixins never run this constructor; it exists only so the class compiles against Screen.
     */
    private EldenContainerLabelsMixin(Component title) {
        super(title);
    }

    /**
     * require = 0 lets the game start even if no target is found; the labels then keep the stock
     * drawing.
     */
    @Inject(method = "renderLabels", at = @At("HEAD"), cancellable = true, require = 0)
    private void horyzencore$eldenLabels(GuiGraphics g, int mouseX, int mouseY, CallbackInfo ci) {
        // 0x404040 is vanilla's label grey; recolorLabel swaps it only while a restyled container draws.
        g.m_280614_(this.f_96547_, this.m_96636_() /* getTitle */, this.f_97728_, this.f_97729_, EldenScreens.recolorLabel(0x404040), false);
        // It uses the same position fields as the stock method, so label offsets set by a screen
        // still apply.
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, EldenScreens.recolorLabel(0x404040), false);
        // Cancelling skips the stock renderLabels body, which would draw both labels a second time
        // on top of these.
        ci.cancel();
    }
}
