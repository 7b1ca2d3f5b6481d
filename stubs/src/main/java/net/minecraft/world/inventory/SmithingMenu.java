// Stand-in for Minecraft's SmithingMenu: the smithing table (template 0, base 1, addition 2, result 3, inventory 4-39).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(3);
    private final ContainerLevelAccess access;

    public SmithingMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.f_39287_); }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId);
        this.access = access;
        for (int i = 0; i < 3; i++) m_38897_(new Slot(inputSlots, i, 8 + i * 18, 48));
        // Nothing in this stub fills this result slot, while Minecraft fills it from the smithing
        // recipe that the inputs match.
        m_38897_(new Slot(new ResultContainer(), 0, 98, 48) {
            @Override public boolean m_5857_(ItemStack stack) { return false; } // mayPlace

            @Override public void m_142406_(Player player, ItemStack stack) { // onTake
                for (int i = 0; i < 3; i++) inputSlots.removeItem(i, 1);
                super.m_142406_(player, stack);
            }
        });
        addPlayerInventory(inventory, 8, 84);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, 3, 0, 3, 4); } // quickMoveStack

    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    @Override public void m_6877_(Player player) { // removed
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, inputSlots));
    }
}
