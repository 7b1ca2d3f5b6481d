// Stand-in for Minecraft's SavedData: level-attached data with a dirty flag, written as gzip NBT {data:..., DataVersion}.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag); // save

    public void m_77762_() { dirty = true; } // setDirty

    /** Host helper (vanilla save(File)): writes the data if dirty and clears the flag. */
    public void saveToFile(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            file.getParentFile().mkdirs();
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            // Vanilla logs and continues; this throws, leaving dirty set.
            throw new UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }
}
