// Stand-in for Minecraft's BlockEntity: what a block keeps at its position, ticked with its level and saved with the block.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public abstract class BlockEntity {
    /** Host: one server tick (vanilla's block entity ticker). */
    public void tick() {}

    /** Host: the data to save (vanilla saveWithoutMetadata). */
    public abstract CompoundTag save();

    /** Host: reads what save wrote (vanilla load). */
    public abstract void load(CompoundTag tag);
}
