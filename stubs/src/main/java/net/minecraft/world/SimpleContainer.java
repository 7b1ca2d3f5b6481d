// Stand-in for Minecraft's SimpleContainer: a plain list-backed container.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { this.items = NonNullList.withSize(size, ItemStack.f_41583_); }

    @Override public int m_6643_() { return items.size(); } // getContainerSize

    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::m_41619_); }

    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; } // getItem

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        ItemStack taken = s.m_41619_() || amount <= 0 ? ItemStack.f_41583_ : s.split(amount);
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override public void m_6836_(int slot, ItemStack stack) { // setItem
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > getMaxStackSize()) stack.m_41764_(getMaxStackSize());
        m_6596_();
    }

    @Override public void m_6596_() {} // setChanged

    @Override public void m_6211_() { items.replaceAll(s -> ItemStack.f_41583_); m_6596_(); } // clearContent

    @Override public String toString() { return items.toString(); }
}
