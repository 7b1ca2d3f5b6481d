// Stand-in for Minecraft's StonecutterMenu: the stonecutter (input 0, result 1, inventory 2-37).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class StonecutterMenu extends AbstractContainerMenu {
    private final SimpleContainer container = new SimpleContainer(1);
    private final ContainerLevelAccess access;

    public StonecutterMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.f_39287_); }

    public StonecutterMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId);
        this.access = access;
        m_38897_(new Slot(container, 0, 20, 33));
        // Nothing in this stub fills this result slot, while Minecraft fills it from the
        // stonecutting recipe the player selects.
        m_38897_(new Slot(new ResultContainer(), 0, 143, 33) {
            @Override public boolean m_5857_(ItemStack stack) { return false; } // mayPlace

            @Override public void m_142406_(Player player, ItemStack stack) { // onTake
                container.removeItem(0, 1);
                super.m_142406_(player, stack);
            }
        });
        addPlayerInventory(inventory, 8, 84);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, 1, 0, 1, 2); } // quickMoveStack

    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    @Override public void m_6877_(Player player) { // removed
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, container));
    }
}
