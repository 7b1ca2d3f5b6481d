/*
 * Container menu for reforging, with two input slots (the item and a material), one result slot,
 * and then the player's 27 inventory slots and 9 hotbar slots. Every change to the inputs runs
 * m_6199_. It offers a copy of the item one reforge level higher when the item matches a config
 * entry, the level cap allows it and the material slot holds enough of the configured material.
 * Taking the result spends that material count and replaces the item input. The level is stored in
 * the item's tag under NBT_REFORGE_LEVEL, and getReforgeLevel reads it back.
 */
package me.odin.horyzencore.reforge;

import me.odin.horyzencore.quest.QuestSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class ReforgeMenu extends AbstractContainerMenu {

    /** NBT key stored on reforged items. */
    public static final String NBT_REFORGE_LEVEL = "HoryzenReforgeLevel";

    /**
     * Overrides m_6596_ so that each change to either input calls the menu's m_6199_ and the
     * result is rebuilt.
     */
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            ReforgeMenu.this.m_6199_(this);
        }
    };
    private final ResultContainer resultSlot = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;

    // ── Constructors ──────────────────────────────────────────────────────────

    public ReforgeMenu(int containerId, Inventory inv, ContainerLevelAccess access) {
        super(HoryzenReforge.REFORGE_MENU.get(), containerId);
        this.access = access;
        this.player = inv.f_35978_;

        // Slot 0 — weapon (x=27, y=47)
        this.m_38897_(new Slot(inputSlots, 0, 27, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Accepts only items that have a matching config entry.
                return ReforgeConfig.findEntry(stack) != null;
            }
            @Override
            public int m_6641_() { return 1; }
        });

        // Slot 1 — material (x=76, y=47)
        this.m_38897_(new Slot(inputSlots, 1, 76, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) { return true; }
        });

        // Slot 2 — result (x=134, y=47, output only)
        this.m_38897_(new Slot(resultSlot, 0, 134, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) { return false; }
            @Override
            public void m_142406_(Player player, ItemStack stack) {
                // Consume inputs on take: the item, and only the material count its next level needs
                ItemStack weapon = inputSlots.m_8020_(0);
                // The count comes from the item still in slot 0, at its old level plus one, so
                // this must run before slot 0 is replaced below. With counts [1, 2, 3], going from
                // level 1 to 2 spends 2.
                inputSlots.m_8020_(1).m_41774_(ReforgeConfig.findEntry(weapon).getMaterialCount(getReforgeLevel(weapon) + 1));
                inputSlots.m_6836_(0, ItemStack.f_41583_);
                // Quest progress is reported only where the player is a ServerPlayer.
                if (player instanceof ServerPlayer sp) QuestSystem.onReforge(sp);
            }
        });

        // Player inventory rows (y=84..120)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 become menu slots 3 to 29, and the hotbar fills 30 to
                // 38; m_7648_ relies on the range 3 to 39 covering these.
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar (y=142)
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inv, col, 8 + col * 18, 142));
        }
    }

    // Client-side constructor used by the menu type factory
    public ReforgeMenu(int containerId, Inventory inv) {
        // The client menu gets ContainerLevelAccess.f_39287_, which m_6877_ treats as the client
        // case.
        this(containerId, inv, ContainerLevelAccess.f_39287_);
    }

    // ── Logic ─────────────────────────────────────────────────────────────────

    @Override
    public void m_6199_(Container container) {
        super.m_6199_(container);

        ItemStack weapon   = inputSlots.m_8020_(0);
        ItemStack material = inputSlots.m_8020_(1);

        // The result is reset before any check, so every early return below leaves no stale
        // reforge in the result slot.
        resultSlot.m_6836_(0, ItemStack.f_41583_);

        if (weapon.m_41619_()) return;

        ReforgeConfig.ReforgeEntry entry = ReforgeConfig.findEntry(weapon);
        if (entry == null) return;

        int currentLevel = getReforgeLevel(weapon);
        int nextLevel    = currentLevel + 1;

        // At the cap no result is offered; with maxLevel 3, an item at level 3 stops here.
        if (nextLevel > ReforgeConfig.getMaxLevel()) return;

        ResourceLocation matId = entry.material;
        if (material.m_41619_()) return;
        ResourceLocation heldId = ForgeRegistries.ITEMS.getKey(material.m_41720_());
        if (!matId.equals(heldId)) return;

        int needed = entry.getMaterialCount(nextLevel);
        if (material.m_41613_() < needed) return;

        // Only the copy is changed, so the input item keeps its old level until the result is
        // taken.
        ItemStack result = weapon.m_41777_();
        applyReforge(result, entry, nextLevel);
        resultSlot.m_6836_(0, result);
    }

    public static void applyReforge(ItemStack stack, ReforgeConfig.ReforgeEntry entry, int level) {
        stack.m_41784_().m_128405_(NBT_REFORGE_LEVEL, level);

        // Color item name by level
        Component baseName = stack.m_41720_().m_41466_();
        // The prefix is built on the item type's own name, not on the stack's current name, so
        // prefixes do not pile up over repeated reforges.
        stack.m_41714_(Component.m_237113_("§6[§e+" + level + "§6] §r").m_7220_(baseName));

        // Remove previous reforge modifiers from NBT. The bonuses come from the stored level through
        // HoryzenReforge.onItemAttributes; NBT modifiers would replace the item's own base ones.
        removeReforgeModifiers(stack);
    }

    private static void removeReforgeModifiers(ItemStack stack) {
        if (!stack.m_41782_()) return;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("AttributeModifiers")) return;

        ListTag list = tag.m_128437_("AttributeModifiers", 10);
        // The cast to CompoundTag relies on the list having been read with element type 10.
        list.removeIf(el -> {
            CompoundTag c = (CompoundTag) el;
            return c.m_128461_("Name").startsWith("Horyzen Reforge");
        });
    }

    public static int getReforgeLevel(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(NBT_REFORGE_LEVEL);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return result;

        ItemStack current = slot.m_7993_();
        result = current.m_41777_();

        // The result goes to the player slots, and from the player slots an item with a config
        // entry goes to slot 0 while anything else goes to slot 1. Input slots go back to the
        // player slots.
        if (index == 2) {
            // Taking from result slot
            if (!this.m_38903_(current, 3, 39, true)) return ItemStack.f_41583_;
            slot.m_40234_(current, result);
        } else if (index >= 3) {
            // Player inventory → input
            if (ReforgeConfig.findEntry(current) != null) {
                if (!this.m_38903_(current, 0, 1, false)) return ItemStack.f_41583_;
            } else if (!this.m_38903_(current, 1, 2, false)) return ItemStack.f_41583_;
        } else {
            // Input → player inventory
            if (!this.m_38903_(current, 3, 39, false)) return ItemStack.f_41583_;
        }

        if (current.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();

        // When nothing moved, the method returns f_41583_. Otherwise the slot's take hook runs,
        // which for the result slot spends the materials.
        if (current.m_41613_() == result.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, current);
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Drop items back to player
        this.access.m_39292_((level, pos) -> this.m_150411_(player, this.inputSlots));
        if (this.access == ContainerLevelAccess.f_39287_) {
            this.m_150411_(player, this.inputSlots);
        }
    }

    /** The block the menu was opened at; null for the client menu, which has no level access. */
    @Nullable
    public BlockPos getAnvilPos() {
        // A one-element array lets the lambda store the position; it stays null when the callback
        // does not run.
        BlockPos[] pos = {null};
        this.access.m_39292_((level, p) -> pos[0] = p);
        return pos[0];
    }

    public SimpleContainer getInputSlots() { return inputSlots; }
    public ResultContainer getResultSlot() { return resultSlot; }
}
