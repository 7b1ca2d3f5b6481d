// Stand-in for Minecraft's AbstractContainerMenu: slots over containers, the carried stack, vanilla clicks and change broadcasting.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixins;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create(); // slots
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_; // containerId
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack lastCarried = ItemStack.f_41583_;
    @Nullable private AbstractContainerMenu remote;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) { // addSlot
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
        for (int i = 0; i < data.getCount(); i++) lastData.add(0);
    }

    /** Adds the 27 main inventory slots then the 9 hotbar slots, vanilla layout, with the top-left at (x, y). */
    protected void addPlayerInventory(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, x + col * 18, y + 58));
    }

    public ItemStack m_142621_() { return carried; } // getCarried

    public void m_142503_(ItemStack stack) { this.carried = stack; } // setCarried

    /** Host plumbing (vanilla's ContainerSynchronizer): from now on broadcastChanges copies changes into that (client-side) menu; a full sync is sent now. */
    public void mirrorTo(@Nullable AbstractContainerMenu clientMenu) {
        this.remote = clientMenu;
        for (int i = 0; i < lastSlots.size(); i++) lastSlots.set(i, null);
        for (int i = 0; i < lastData.size(); i++) lastData.set(i, Integer.MIN_VALUE);
        lastCarried = null;
        m_38946_();
    }

    /**
     * Unlike vanilla, no container listeners are told of changed slots or data.
     */
    public void m_38946_() { // broadcastChanges
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack current = f_38839_.get(i).m_7993_();
            if (!matches(lastSlots.get(i), current)) {
                lastSlots.set(i, current.m_41777_());
                if (remote != null && i < remote.f_38839_.size()) remote.f_38839_.get(i).m_5852_(current.m_41777_());
            }
        }
        int k = 0;
        for (ContainerData data : dataSlots) {
            for (int j = 0; j < data.getCount(); j++, k++) {
                if (lastData.get(k) != data.get(j)) {
                    lastData.set(k, data.get(j));
                    if (remote != null) remote.setData(k, data.get(j));
                }
            }
        }
        if (!matches(lastCarried, carried)) {
            lastCarried = carried.m_41777_();
            if (remote != null) remote.m_142503_(carried.m_41777_());
        }
    }

    private void setData(int flatIndex, int value) {
        for (ContainerData data : dataSlots) {
            if (flatIndex < data.getCount()) { data.set(flatIndex, value); return; }
            flatIndex -= data.getCount();
        }
    }

    private static boolean matches(@Nullable ItemStack a, ItemStack b) {
        return a != null && (a.m_41619_() && b.m_41619_() || a.m_41613_() == b.m_41613_() && ItemStack.m_150942_(a, b));
    }

    public void m_6199_(Container container) { m_38946_(); } // slotsChanged

    public abstract ItemStack m_7648_(Player player, int index); // quickMoveStack

    public abstract boolean m_6875_(Player player); // stillValid

    public void m_6877_(Player player) { // removed
        // Unlike vanilla, a player who is still alive but has disconnected gets the stack put back
        // instead of dropped.
        if (player instanceof ServerPlayer && !carried.m_41619_()) {
            if (player.m_6084_()) player.m_150109_().m_150079_(carried);
            else player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    protected void m_150411_(Player player, Container container) { // clearContainer
        // Unlike vanilla, a player who is still alive but has disconnected gets the items put back
        // instead of dropped.
        for (int i = 0; i < container.m_6643_(); i++) {
            if (!player.m_6084_()) player.m_36176_(container.removeItemNoUpdate(i), false);
            else if (player instanceof ServerPlayer) player.m_150109_().m_150079_(container.removeItemNoUpdate(i));
        }
    }

    /** Vanilla click handling for PICKUP (button 0 all, 1 half/one), QUICK_MOVE (shift-click) and THROW (drop); slot -999 is outside. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) { // clicked
        if (Mixins.head(this, AbstractContainerMenu.class, "clicked", slotId, button, clickType, player)) return;
        // Unlike vanilla, other click types such as SWAP, CLONE, PICKUP_ALL and QUICK_CRAFT do
        // nothing here, and errors are not wrapped in a crash report.
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == -999) {
                if (!carried.m_41619_()) {
                    if (button == 0) {
                        player.m_36176_(carried, true);
                        carried = ItemStack.f_41583_;
                    } else {
                        player.m_36176_(carried.split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = f_38839_.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.isSameItem(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
            } else {
                if (slotId < 0) return;
                Slot slot = f_38839_.get(slotId);
                ItemStack inSlot = slot.m_7993_();
                // Unlike vanilla, no item click override, such as a bundle's, is tried before
                // this, and no tutorial hint is updated.
                if (inSlot.m_41619_()) {
                    if (!carried.m_41619_()) carried = slot.safeInsert(carried, button == 0 ? carried.m_41613_() : 1);
                } else if (slot.mayPickup(player)) {
                    if (carried.m_41619_()) {
                        int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                        slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                            carried = taken;
                            slot.m_142406_(player, taken);
                        });
                    } else if (slot.m_5857_(carried)) {
                        if (ItemStack.m_150942_(inSlot, carried)) {
                            carried = slot.safeInsert(carried, button == 0 ? carried.m_41613_() : 1);
                        } else if (carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                            ItemStack placed = carried;
                            carried = inSlot;
                            slot.m_5852_(placed);
                        }
                    } else if (ItemStack.m_150942_(inSlot, carried)) {
                        slot.tryRemove(inSlot.m_41613_(), carried.m_41741_() - carried.m_41613_(), player).ifPresent(taken -> {
                            carried.grow(taken.m_41613_());
                            slot.m_142406_(player, taken);
                        });
                    }
                }
                slot.m_6654_();
            }
        } else if (clickType == ClickType.THROW && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
            if (!thrown.m_41619_()) player.m_36176_(thrown, true);
        }
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) { // moveItemStackTo
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack current = slot.m_7993_();
                if (!current.m_41619_() && ItemStack.m_150942_(stack, current)) {
                    int total = current.m_41613_() + stack.m_41613_();
                    int max = Math.min(slot.m_6641_(), stack.m_41741_());
                    if (total <= max) {
                        stack.m_41764_(0);
                        current.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (current.m_41613_() < max) {
                        stack.m_41774_(max - current.m_41613_());
                        current.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.split(Math.min(stack.m_41613_(), slot.m_6641_())));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /**
     * Shift-click as the vanilla menus do it: the result slot goes to the player slots (from the end), a container slot goes
     * to the player slots, a player slot goes into [inputStart, inputEnd) or else between main inventory and hotbar.
     * The player slots are the 36 from invStart.
     */
    protected ItemStack quickMove(Player player, int index, int resultIndex, int inputStart, int inputEnd, int invStart) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack current = slot.m_7993_();
        ItemStack original = current.m_41777_();
        int hotbarStart = invStart + 27, invEnd = invStart + 36;
        if (index == resultIndex) {
            if (!m_38903_(current, invStart, invEnd, true)) return ItemStack.f_41583_;
            slot.m_40234_(current, original);
        } else if (index >= invStart && index < invEnd) {
            boolean done = inputStart < inputEnd && m_38903_(current, inputStart, inputEnd, false);
            if (!done && !(index < hotbarStart ? m_38903_(current, hotbarStart, invEnd, false) : m_38903_(current, invStart, hotbarStart, false)))
                return ItemStack.f_41583_;
        } else if (!m_38903_(current, invStart, invEnd, false)) {
            return ItemStack.f_41583_;
        }
        if (current.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        if (current.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, current);
        return original;
    }

    @Override public String toString() { return getClass().getSimpleName() + "#" + f_38840_; }
}
