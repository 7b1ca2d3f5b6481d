// Stand-in for Minecraft's AnvilMenu: the anvil (inputs 0-1, result 2, inventory 3-38); no repair recipes here.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private final ContainerLevelAccess access;

    public AnvilMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.f_39287_); }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.access = access;
        m_38897_(new Slot(inputSlots, 0, 27, 47));
        m_38897_(new Slot(inputSlots, 1, 76, 47));
        m_38897_(new Slot(new ResultContainer(), 0, 134, 47) {
            @Override public boolean m_5857_(ItemStack stack) { return false; } // mayPlace

            // In this stub, taking the result clears the first input and takes one item from the
            // second, with no level cost; Minecraft charges experience levels and may damage the
            // anvil.
            @Override public void m_142406_(Player player, ItemStack stack) { // onTake
                inputSlots.m_6836_(0, ItemStack.f_41583_);
                inputSlots.removeItem(1, 1);
                super.m_142406_(player, stack);
            }
        });
        addPlayerInventory(inventory, 8, 84);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, 2, 0, 2, 3); } // quickMoveStack

    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    @Override public void m_6877_(Player player) { // removed
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, inputSlots));
    }
}
