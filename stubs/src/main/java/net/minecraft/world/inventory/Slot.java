// Stand-in for Minecraft's Slot: one container slot shown in a menu at (x, y).
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public final int f_40220_; // x
    public final int f_40221_; // y

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public void m_40234_(ItemStack taken, ItemStack original) { // onQuickCraft
        int n = original.m_41613_() - taken.m_41613_();
        if (n > 0) onQuickCraft(original, n);
    }

    protected void onQuickCraft(ItemStack stack, int amount) {}

    public void m_142406_(Player player, ItemStack stack) { m_6654_(); } // onTake

    public boolean m_5857_(ItemStack stack) { return true; } // mayPlace

    public ItemStack m_7993_() { return container.m_8020_(slot); } // getItem

    public boolean m_6657_() { return !m_7993_().m_41619_(); } // hasItem

    public void m_5852_(ItemStack stack) { // set
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { container.m_6596_(); } // setChanged

    public int m_6641_() { return container.getMaxStackSize(); } // getMaxStackSize

    public int getMaxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }

    public boolean mayPickup(Player player) { return true; }

    public boolean m_6659_() { return true; } // isActive

    public Optional<ItemStack> tryRemove(int count, int max, Player player) {
        if (!mayPickup(player)) return Optional.empty();
        if (!(mayPickup(player) && m_5857_(m_7993_())) && max < m_7993_().m_41613_()) return Optional.empty();
        ItemStack taken = remove(Math.min(count, max));
        if (taken.m_41619_()) return Optional.empty();
        if (m_7993_().m_41619_()) m_5852_(ItemStack.f_41583_);
        return Optional.of(taken);
    }

    public ItemStack safeTake(int count, int max, Player player) {
        Optional<ItemStack> taken = tryRemove(count, max, player);
        taken.ifPresent(s -> m_142406_(player, s));
        return taken.orElse(ItemStack.f_41583_);
    }

    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack current = m_7993_();
        int n = Math.min(Math.min(count, stack.m_41613_()), getMaxStackSize(stack) - current.m_41613_());
        if (current.m_41619_()) m_5852_(stack.split(n));
        else if (ItemStack.m_150942_(current, stack)) {
            stack.m_41774_(n);
            current.grow(n);
            m_5852_(current);
        }
        return stack;
    }
}
