/*
 * Cancels a player's travel into the Nether unless one of three inventory lists holds the item
 * registered under REQUIRED_NETHER_ITEM_ID, and shows a short notice when it refuses. Travel to
 * other dimensions, and travel by entities that are not players, passes through untouched.
 */
package me.odin.horyzencore.util;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "horyzencore")
public class DimensionLock {

    private static final ResourceLocation REQUIRED_NETHER_ITEM_ID =
            new ResourceLocation("beyonddimensions", "stable_space_time_fragment");
    private static final String NETHER_LOCK_MESSAGE =
            "You need an stable space time Fragment to enter the Nether";

    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        ResourceKey<Level> destination = event.getDimension();
        // Dimension keys are shared constants, so a reference comparison is enough here; any
        // destination other than the Nether returns early.
        if (destination != Level.f_46429_) {
            return;
        }

        if (!hasRequiredNetherItem(player)) {
            event.setCanceled(true);
            // The notice is skipped on the client-side level, so it is only issued from the server
            // side of the event.
            if (!player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_(NETHER_LOCK_MESSAGE), true);
            }
        }
    }

    private static boolean hasRequiredNetherItem(Player player) {
        // When the lookup gives null, this method returns false, so the Nether stays locked for
        // every player.
        Item requiredItem = ForgeRegistries.ITEMS.getValue(REQUIRED_NETHER_ITEM_ID);
        if (requiredItem == null) {
            return false;
        }

        // The three lists are scanned in turn and the first non-empty matching stack ends the
        // search. Stack size does not matter, and the item is never consumed, so one item unlocks
        // every trip.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(requiredItem)) {
                return true;
            }
        }

        for (ItemStack stack : player.m_150109_().f_35975_) {
            if (!stack.m_41619_() && stack.m_150930_(requiredItem)) {
                return true;
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(requiredItem)) {
                return true;
            }
        }

        return false;
    }
}
