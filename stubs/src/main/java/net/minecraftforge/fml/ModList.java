// Stand-in for Forge's ModList: the loaded mods (those ModLoader found, plus forge and minecraft).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    public static ModList get() { return INSTANCE; }

    void add(String modId) { ids.add(modId); }

    public boolean isLoaded(String modId) { return ids.contains(modId); }
}
