// Stand-in for Minecraft's CraftingMenu: the crafting table (result 0, 3x3 grid 1-9, inventory 10-45); the result is the grid's recipe's.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(9) {
        @Override public void m_6596_() { m_6199_(this); } // setChanged: the menu looks for a recipe (vanilla TransientCraftingContainer)
    };
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.f_39287_); }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        m_38897_(new ResultSlot(inventory.f_35978_, craftSlots, resultSlots, 0, 124, 35));
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) m_38897_(new Slot(craftSlots, j + i * 3, 30 + j * 18, 17 + i * 18));
        addPlayerInventory(inventory, 8, 84);
    }

    @Override public void m_6199_(Container container) { // slotsChanged: on the server, the result of the recipe the grid matches
        access.m_39292_((level, pos) -> resultSlots.m_6836_(0, RecipeManager.craft(craftSlots, 3)));
        super.m_6199_(container);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, 0, 1, 10, 10); } // quickMoveStack

    /**
     * Always true here; Minecraft closes the menu once the player is too far from the table.
     */
    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    @Override public void m_6877_(Player player) { // removed
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, craftSlots));
    }
}
