// Stand-in for Minecraft's ResultContainer: the one-slot output of a crafting-like menu; taking from it takes the whole stack.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.f_41583_;

    @Override public int m_6643_() { return 1; } // getContainerSize

    @Override public boolean isEmpty() { return item.m_41619_(); }

    @Override public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.f_41583_; } // getItem

    @Override public ItemStack removeItem(int slot, int amount) { return removeItemNoUpdate(slot); }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = m_8020_(slot);
        item = ItemStack.f_41583_;
        return out;
    }

    @Override public void m_6836_(int slot, ItemStack stack) { if (slot == 0) item = stack; } // setItem

    @Override public void m_6596_() {} // setChanged

    @Override public void m_6211_() { item = ItemStack.f_41583_; } // clearContent
}
