// Stand-in for Minecraft's InventoryMenu: the player's own menu (result 0, 2x2 grid 1-4, armour 5-8, inventory 9-44, offhand 45); the result is the grid's recipe's.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

public class InventoryMenu extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final SimpleContainer craftSlots = new SimpleContainer(4) {
        @Override public void m_6596_() { m_6199_(this); } // setChanged: the menu looks for a recipe (vanilla TransientCraftingContainer)
    };
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        m_38897_(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) m_38897_(new Slot(craftSlots, j + i * 2, 98 + j * 18, 18 + i * 18));
        for (int k = 0; k < 4; k++) {
            EquipmentSlot slot = ARMOR_SLOTS[k];
            // These armour slots let any item be taken out, while Minecraft blocks taking an item
            // with Curse of Binding unless the player is in creative mode.
            m_38897_(new Slot(inventory, 39 - k, 8, 8 + k * 18) {
                @Override public int m_6641_() { return 1; } // getMaxStackSize

                @Override public boolean m_5857_(ItemStack stack) { return stack.m_41720_() instanceof Equipable e && e.m_40402_() == slot; } // mayPlace
            });
        }
        addPlayerInventory(inventory, 8, 84);
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override public void m_6199_(Container container) { // slotsChanged: on the server, the result of the recipe the grid matches
        if (!owner.m_9236_().f_46443_) resultSlots.m_6836_(0, RecipeManager.craft(craftSlots, 2));
        super.m_6199_(container);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, 0, 0, 0, 9); } // quickMoveStack

    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    @Override public void m_6877_(Player player) { // removed
        super.m_6877_(player);
        resultSlots.m_6211_();
        if (!owner.m_9236_().f_46443_) m_150411_(player, craftSlots);
    }
}
