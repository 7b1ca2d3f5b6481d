// Stand-in for Minecraft's Container: a fixed number of item stack slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container extends Clearable {
    int m_6643_(); // getContainerSize

    boolean isEmpty();

    ItemStack m_8020_(int slot); // getItem

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void m_6836_(int slot, ItemStack stack); // setItem

    default int getMaxStackSize() { return 64; }

    void m_6596_(); // setChanged
}
