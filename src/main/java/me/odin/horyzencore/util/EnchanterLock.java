/*
 * Handles server-side right-clicks to lock three enchanting blocks, which are matched by registry
 * id. The vanilla enchanting table and the basic infuser are always refused with a red action-bar
 * notice. The advanced infuser is refused until the player unlocks it by right-clicking it with
 * the unlock item in the main hand. The unlock is stored as a boolean under ADVANCED_UNLOCK_KEY in
 * the player's persisted PlayerData compound, so it is tracked per player.
 */
package me.odin.horyzencore.util;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "horyzencore")
public class EnchanterLock {

    private static final ResourceLocation VANILLA_ENCHANTING_TABLE_ID =
            new ResourceLocation("minecraft", "enchanting_table");
    private static final ResourceLocation ENCHANTING_INFUSER_ID =
            new ResourceLocation("enchantinginfuser", "enchanting_infuser");
    private static final ResourceLocation ADVANCED_ENCHANTING_INFUSER_ID =
            new ResourceLocation("enchantinginfuser", "advanced_enchanting_infuser");
    private static final ResourceLocation UNLOCK_ITEM_ID =
            new ResourceLocation("beyonddimensions", "matter_compress_ball");
    private static final String ADVANCED_UNLOCK_KEY = "horyzencore.advanced_enchanting_infuser_unlocked";

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Client-side events return here, so the cancelling and the messages all come from the
        // server pass.
        if (event.getLevel().f_46443_) {
            return;
        }
        // Only main-hand clicks are checked, which means the unlock item has to be in the main
        // hand to count.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Block clickedBlock = level.m_8055_(pos).m_60734_();
        // A block with no registry key cannot match any locked id, so the click is let through.
        ResourceLocation clickedBlockId = ForgeRegistries.BLOCKS.getKey(clickedBlock);
        if (clickedBlockId == null) {
            return;
        }

        if (ADVANCED_ENCHANTING_INFUSER_ID.equals(clickedBlockId)) {
            // The unlock attempt runs before the lock check, so holding the unlock item works
            // while the block is still locked. When it returns true, the event has already been
            // cancelled with SUCCESS.
            if (tryUnlockAdvancedInfuser(event, level, pos)) {
                return;
            }

            if (!isAdvancedInfuserUnlocked(event.getEntity())) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                event.getEntity().m_5661_(
                        Component.m_237113_("You have not unlocked this yet.").m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }
        }

        // The three ids are distinct, so an unlocked advanced infuser falls through both later
        // checks and opens normally.
        if (VANILLA_ENCHANTING_TABLE_ID.equals(clickedBlockId)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            event.getEntity().m_5661_(
                    Component.m_237113_("This block is locked.").m_130940_(ChatFormatting.RED),
                    true
            );
            return;
        }

        if (ENCHANTING_INFUSER_ID.equals(clickedBlockId)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            event.getEntity().m_5661_(
                    Component.m_237113_("This block is locked.").m_130940_(ChatFormatting.RED),
                    true
            );
        }
    }

    /**
     * Returns true whenever the main hand holds the unlock item, whether the unlock is new or was
     * already done. Returns false if the item lookup is null or the held stack is empty or a
     * different item, which hands the click back to the lock check.
     */
    private static boolean tryUnlockAdvancedInfuser(PlayerInteractEvent.RightClickBlock event, Level level, BlockPos pos) {
        Item unlockItem = ForgeRegistries.ITEMS.getValue(UNLOCK_ITEM_ID);
        if (unlockItem == null) {
            return false;
        }

        ItemStack held = event.getItemStack();
        if (held.m_41619_() || !held.m_150930_(unlockItem)) {
            return false;
        }

        // A player who has already unlocked keeps the item. The click is still cancelled, so the
        // infuser does not open on this click.
        if (isAdvancedInfuserUnlocked(event.getEntity())) {
            event.getEntity().m_5661_(
                    Component.m_237113_("Advanced Enchanting Infuser is already unlocked.").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }

        setAdvancedInfuserUnlocked(event.getEntity(), true);
        // One item is taken from the held stack unless the player ability flag checked here is
        // set.
        if (!event.getEntity().m_150110_().f_35937_) {
            held.m_41774_(1);
        }

        // A sound at the infuser's position confirms the unlock.
        level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0F, 1.0F);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        return true;
    }

    /**
     * Reads a boolean from the persisted compound; a missing key reads as false, so every player
     * starts locked.
     */
    private static boolean isAdvancedInfuserUnlocked(Player player) {
        return PlayerData.persisted(player).m_128471_(ADVANCED_UNLOCK_KEY);
    }

    private static void setAdvancedInfuserUnlocked(Player player, boolean unlocked) {
        PlayerData.persisted(player).m_128379_(ADVANCED_UNLOCK_KEY, unlocked);
    }
}
