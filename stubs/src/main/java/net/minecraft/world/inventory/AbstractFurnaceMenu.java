// Stand-in for Minecraft's AbstractFurnaceMenu: furnace-like menus (ingredient 0, fuel 1, result 2, inventory 3-38) with burn/cook progress.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final ContainerData data; // litTime, litDuration, cookingProgress, cookingTotalTime

    protected AbstractFurnaceMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, ContainerData data) {
        super(type, containerId);
        this.data = data;
        // Slot 1 is a plain Slot in this stub, so it accepts any item, while Minecraft uses
        // FurnaceFuelSlot, which accepts only fuel and buckets.
        m_38897_(new Slot(container, 0, 56, 17));
        m_38897_(new Slot(container, 1, 56, 53));
        m_38897_(new FurnaceResultSlot(inventory.f_35978_, container, 2, 116, 35));
        addPlayerInventory(inventory, 8, 84);
        addDataSlots(data);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, 2, 0, 2, 3); } // quickMoveStack

    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    public int m_38995_() { // getBurnProgress
        int progress = data.get(2), total = data.get(3);
        return total != 0 && progress != 0 ? progress * 24 / total : 0;
    }

    public int m_38996_() { // getLitProgress
        int duration = data.get(1);
        return data.get(0) * 13 / (duration == 0 ? 200 : duration);
    }

    public boolean m_38997_() { return data.get(0) > 0; } // isLit
}
