/*
 * Cancels AbstractContainerMenu.clicked at its head when
 * HoryzenLootboxBossRecipeLocks.shouldBlockClick is true for that menu, slot id and player, so no
 * click handling runs.
 */
package me.odin.horyzencore.mixins;

import me.odin.horyzencore.lootbox.HoryzenLootboxBossRecipeLocks;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class ResultSlotLockMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void horyzencore$blockLockedResult(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // The cast through Object is needed because the compiler sees the mixin type; at runtime
        // this is the menu.
        if (HoryzenLootboxBossRecipeLocks.shouldBlockClick((AbstractContainerMenu) (Object) this, slotId, player)) {
            ci.cancel();
        }
    }
}
