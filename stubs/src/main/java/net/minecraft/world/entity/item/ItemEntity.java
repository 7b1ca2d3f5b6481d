// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the level, named after its item, with a pickup delay.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; } // getItem
    public void m_32010_(int ticks) { this.pickupDelay = ticks; } // setPickUpDelay
    public void m_32060_() { this.pickupDelay = 10; } // setDefaultPickUpDelay
    public void m_32061_() { this.pickupDelay = 0; } // setNoPickUpDelay

    @Override public Component m_7755_() { return m_8077_() ? super.m_7755_() : Component.m_237115_(item.m_41720_().getDescriptionId(item)); } // getName: the item's name, as vanilla

    @Override
    public void m_8119_() { // tick: counts down the pickup delay; despawns after 5 minutes as vanilla
        // Unlike Minecraft, the item gets no gravity, motion or merging, and no age value keeps it
        // forever.
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (item.m_41619_() || ++age >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.save(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        item = ItemStack.of(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
