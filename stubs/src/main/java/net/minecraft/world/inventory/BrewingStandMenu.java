// Stand-in for Minecraft's BrewingStandMenu: the brewing stand (bottles 0-2, ingredient 3, fuel 4, inventory 5-40) with brew time and fuel.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final ContainerData data; // brewTime, fuel

    public BrewingStandMenu(int containerId, Inventory inventory) { this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(2)); }

    public BrewingStandMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        this.data = data;
        // All five are plain slots in this stub and accept any item, while Minecraft limits what
        // the bottle, ingredient and fuel slots take.
        m_38897_(new Slot(container, 0, 56, 51));
        m_38897_(new Slot(container, 1, 79, 58));
        m_38897_(new Slot(container, 2, 102, 51));
        m_38897_(new Slot(container, 3, 79, 17));
        m_38897_(new Slot(container, 4, 17, 17));
        addPlayerInventory(inventory, 8, 84);
        addDataSlots(data);
    }

    @Override public ItemStack m_7648_(Player player, int index) { return quickMove(player, index, -1, 0, 5, 5); } // quickMoveStack

    @Override public boolean m_6875_(Player player) { return true; } // stillValid

    public int m_39102_() { return data.get(1); } // getFuel

    public int m_39103_() { return data.get(0); } // getBrewingTicks
}
