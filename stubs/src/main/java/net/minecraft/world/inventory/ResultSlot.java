// Stand-in for Minecraft's ResultSlot: a crafting output slot; taking from it uses up one of each ingredient and fires ItemCraftedEvent.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {
    private final Container craftSlots;
    private final Player player;

    public ResultSlot(Player player, Container craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override public boolean m_5857_(ItemStack stack) { return false; } // mayPlace

    @Override protected void onQuickCraft(ItemStack stack, int amount) { checkTakeAchievements(stack); }

    private void checkTakeAchievements(ItemStack stack) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, craftSlots));
    }

    @Override public void m_142406_(Player player, ItemStack stack) { // onTake
        checkTakeAchievements(stack);
        // In this stub, each non-empty grid slot loses one item and nothing is left behind, while
        // Minecraft puts back the recipe's remaining items, such as empty buckets.
        for (int i = 0; i < craftSlots.m_6643_(); i++) if (!craftSlots.m_8020_(i).m_41619_()) craftSlots.removeItem(i, 1);
        super.m_142406_(player, stack);
    }
}
