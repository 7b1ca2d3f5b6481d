/*
 * Holds per-world state for the void dimension: an integer version per structure key and long
 * values by name. VoidStructurePlacer reads and writes it, and each setter marks the data dirty so
 * the change is written out. load reads the "versions" and "longValues" compounds back into the
 * two maps, and m_7176_ writes them in the same layout.
 */
package me.odin.horyzencore.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class VoidStructureSavedData extends SavedData {

    public static final String DATA_NAME = "horyzencore_void_structures";

    /**
     * Structure key to the last version placed.
     */
    private final Map<String, Integer> versions = new HashMap<>();
    /**
     * Named long values; the golem respawn tick is the one stored here.
     */
    private final Map<String, Long> longValues = new HashMap<>();

    public static VoidStructureSavedData create() {
        return new VoidStructureSavedData();
    }

    /**
     * Copies each key in the two sub-compounds into its map.
     */
    public static VoidStructureSavedData load(CompoundTag tag) {
        VoidStructureSavedData data = new VoidStructureSavedData();

        CompoundTag versionsTag = tag.m_128469_("versions");
        for (String key : versionsTag.m_128431_()) {
            data.versions.put(key, versionsTag.m_128451_(key));
        }

        CompoundTag longsTag = tag.m_128469_("longValues");
        for (String key : longsTag.m_128431_()) {
            data.longValues.put(key, longsTag.m_128454_(key));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag versionsTag = new CompoundTag();

        for (Map.Entry<String, Integer> entry : versions.entrySet()) {
            versionsTag.m_128405_(entry.getKey(), entry.getValue());
        }

        tag.m_128365_("versions", versionsTag);

        CompoundTag longsTag = new CompoundTag();

        for (Map.Entry<String, Long> entry : longValues.entrySet()) {
            longsTag.m_128356_(entry.getKey(), entry.getValue());
        }

        tag.m_128365_("longValues", longsTag);

        return tag;
    }

    /**
     * 0 for a key never stored, which is below every real version so that structure gets placed.
     */
    public int getVersion(String key) {
        return versions.getOrDefault(key, 0);
    }

    public void setVersion(String key, int version) {
        versions.put(key, version);
        m_77762_();
    }

    public long getLong(String key) {
        // 0 for an unset key, which the respawn check treats as no respawn pending.
        return longValues.getOrDefault(key, 0L);
    }

    public void setLong(String key, long value) {
        longValues.put(key, value);
        m_77762_();
    }
}
