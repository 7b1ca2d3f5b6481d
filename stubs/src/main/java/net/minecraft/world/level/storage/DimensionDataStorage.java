// Stand-in for Minecraft's DimensionDataStorage: SavedData by name, loaded from and saved to <level dir>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        File file = new File(dataFolder, name + ".dat");
        T data;
        // An unreadable file throws here; vanilla logs the error and creates fresh data, and it
        // also upgrades old data versions.
        if (file.exists()) {
            try {
                data = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load data " + file, e);
            }
        } else {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    /** Host helper: writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> data.saveToFile(new File(dataFolder, name + ".dat")));
    }
}
