/*
 * Replaces the player inventory screen's label drawing so that only the title is drawn, at the
 * title position inherited from AbstractContainerScreen, in the colour EldenScreens.recolorLabel
 * returns for the stock grey; the stock method is then cancelled.
 */
package me.odin.horyzencore.mixins;

import me.odin.horyzencore.ui.EldenScreens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The player inventory draws its own labels (the title only), so EldenContainerLabelsMixin never
 * reaches it; this draws that title through EldenScreens.recolorLabel as well.
 */
@Mixin(InventoryScreen.class)
public abstract class EldenInventoryLabelsMixin extends AbstractContainerScreen<InventoryMenu> {
    private EldenInventoryLabelsMixin(InventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * With require = 0, a missing renderLabels target does not stop the game from starting; the
     * inventory title then keeps the stock colour.
     */
    @Inject(method = "renderLabels", at = @At("HEAD"), cancellable = true, require = 0)
    private void horyzencore$eldenLabels(GuiGraphics g, int mouseX, int mouseY, CallbackInfo ci) {
        g.m_280614_(this.f_96547_, this.m_96636_() /* getTitle */, this.f_97728_, this.f_97729_, EldenScreens.recolorLabel(0x404040), false);
        // Cancelling at HEAD skips the stock body, so the title is drawn once instead of twice,
        // and no second label appears.
        ci.cancel();
    }
}
