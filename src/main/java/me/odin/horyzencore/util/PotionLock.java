/*
 * Blocks the use of three potion items that carry a "Potion" tag for any player whose chosen class
 * in the stats capability is not "alchemist", compared ignoring case. The item and tag checks run
 * first, so ordinary items return at once. A player without the capability counts as not an
 * alchemist.
 */
package me.odin.horyzencore.util;

import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "horyzencore")
public class PotionLock {

    private static final String ALCHEMIST_CLASS_ID = "alchemist";

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();

        // Stacks of these items that lack the "Potion" key are let through.
        if (!isPotionItem(stack) || !hasPotionNbt(stack)) {
            return;
        }

        Player player = event.getEntity();

        // If the capability is absent, the result is false and the use is cancelled.
        boolean isAlchemist = player.getCapability(HoryzenStatsSystem.PLAYER_STATS)
                .map(stats -> ALCHEMIST_CLASS_ID.equalsIgnoreCase(stats.getChosenClass()))
                .orElse(false);

        if (!isAlchemist) {
            event.setCanceled(true);
            // Cancelled on both sides, but the message is sent only from the server, so it shows once.
            if (!player.m_9236_().m_5776_()) player.m_213846_(buildLockedMessage());
        }
    }

    private static boolean isPotionItem(ItemStack stack) {
        return stack.m_150930_(Items.f_42589_)
                || stack.m_150930_(Items.f_42736_)
                || stack.m_150930_(Items.f_42739_);
    }

    private static boolean hasPotionNbt(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("Potion");
    }

    private static Component buildLockedMessage() {
        // The section-sign code inside the literal text sets the message colour.
        return Component.m_237113_("§cThis item is locked behind the Alchemist class.");
    }
}
