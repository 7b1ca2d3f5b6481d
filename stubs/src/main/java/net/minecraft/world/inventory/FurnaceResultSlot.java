// Stand-in for Minecraft's FurnaceResultSlot: a furnace output slot; taking from it fires ItemSmeltedEvent.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class FurnaceResultSlot extends Slot {
    private final Player player;

    public FurnaceResultSlot(Player player, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
    }

    @Override public boolean m_5857_(ItemStack stack) { return false; } // mayPlace

    @Override protected void onQuickCraft(ItemStack stack, int amount) { checkTakeAchievements(stack); }

    /**
     * This stub only posts the event, while Minecraft also calls onCraftedBy and awards the
     * furnace's stored experience.
     */
    private void checkTakeAchievements(ItemStack stack) { MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, stack)); }

    @Override public void m_142406_(Player player, ItemStack stack) { // onTake
        checkTakeAchievements(stack);
        super.m_142406_(player, stack);
    }
}
