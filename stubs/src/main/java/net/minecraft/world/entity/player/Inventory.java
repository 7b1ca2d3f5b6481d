// Stand-in for Minecraft's Inventory: the player's 36 item slots, 4 armour slots and offhand, with vanilla add/placement and NBT save.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_); // armor (feet, legs, chest, head)
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_); // offhand
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_; // selected
    public final Player f_35978_; // player
    private int timesChanged;

    public Inventory(Player player) { this.f_35978_ = player; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; } // getSelected

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.m_41619_() && ItemStack.m_150942_(here, stack) && here.isStackable()
                && here.m_41613_() < here.m_41741_() && here.m_41613_() < getMaxStackSize();
    }

    public int getFreeSlot() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        return -1;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.m_41613_() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int remaining = stack.m_41613_();
        ItemStack here = m_8020_(slot);
        if (here.m_41619_()) {
            here = stack.m_255036_(0);
            m_6836_(slot, here);
        }
        int n = Math.min(remaining, Math.min(here.m_41741_(), getMaxStackSize()) - here.m_41613_());
        if (n <= 0) return remaining;
        // Unlike vanilla, a stack that gains items here gets no pop animation time.
        here.grow(n);
        return remaining - n;
    }

    public boolean m_36054_(ItemStack stack) { return add(-1, stack); } // add

    /** Vanilla add: merges into matching stacks then the first empty slot; the stack keeps what did not fit; false unless all of it went in. */
    public boolean add(int slot, ItemStack stack) {
        // Unlike vanilla, a failure while adding is not wrapped in a crash report.
        if (stack.m_41619_()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                f_35974_.set(slot, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
            if (f_35978_.m_150110_().f_35937_) {
                stack.m_41764_(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    /**
     * Unlike vanilla, no slot update packet is sent to a server player after each split is added.
     */
    public void m_150079_(ItemStack stack) { // placeItemBackInInventory
        while (!stack.m_41619_()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) {
                f_35978_.m_36176_(stack, false);
                break;
            }
            add(slot, stack.split(stack.m_41741_() - m_8020_(slot).m_41613_()));
        }
    }

    public Component m_5446_() { return Component.m_237115_("container.inventory"); } // getDisplayName

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); } // getContainerSize

    @Override public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    /**
     * A negative slot gives the empty stack here, while vanilla's list lookup throws instead.
     */
    @Override public ItemStack m_8020_(int slot) { // getItem
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot >= 0 ? list.get(slot) : ItemStack.f_41583_;
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    /**
     * A negative slot is ignored here, while vanilla's list store throws instead.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { // setItem
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                if (slot >= 0) list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        return s.m_41619_() || amount <= 0 ? ItemStack.f_41583_ : s.split(amount);
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = m_8020_(slot);
        if (!s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return s;
    }

    @Override public void m_6596_() { timesChanged++; } // setChanged

    @Override public void m_6211_() { for (NonNullList<ItemStack> list : compartments) list.clear(); } // clearContent

    /** Vanilla player NBT "Inventory": Slot 0-35 items, 100-103 armour, 150 offhand. */
    public ListTag m_36026_(ListTag out) { // save
        saveList(out, f_35974_, 0);
        saveList(out, f_35975_, 100);
        saveList(out, f_35976_, 150);
        return out;
    }

    private static void saveList(ListTag out, NonNullList<ItemStack> list, int base) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).m_41619_()) continue;
            CompoundTag c = new CompoundTag();
            c.putByte("Slot", (byte) (base + i));
            out.add(list.get(i).save(c));
        }
    }

    public void m_36035_(ListTag in) { // load
        m_6211_();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag c = in.m_128728_(i);
            int slot = c.getByte("Slot") & 255;
            ItemStack stack = ItemStack.of(c);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }
}
