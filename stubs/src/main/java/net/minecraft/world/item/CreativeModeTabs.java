// Stand-in for Minecraft's CreativeModeTabs: the vanilla creative tabs; building them fires BuildCreativeModeTabContentsEvent per tab.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModLoader;

public class CreativeModeTabs {
    private static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS = new LinkedHashMap<>();
    public static final ResourceKey<CreativeModeTab> f_256869_ = tab("tools_and_utilities"); // TOOLS_AND_UTILITIES

    static {
        for (String other : new String[]{"building_blocks", "combat", "ingredients", "spawn_eggs"}) tab(other);
    }

    private static ResourceKey<CreativeModeTab> tab(String name) {
        ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation(name));
        TABS.put(key, new CreativeModeTab());
        return key;
    }

    /** Host helper (vanilla tryRebuildTabContents): refills every tab, firing BuildCreativeModeTabContentsEvent on the mod bus for each. */
    public static void buildAllTabContents(boolean hasPermissions) {
        TABS.forEach((key, tab) -> {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, key, FeatureFlags.f_244377_, hasPermissions);
            ModLoader.postModEvent(event);
            // Here a tab holds only what event handlers added; vanilla tabs also list their
            // built-in items.
            tab.displayItems.clear();
            tab.displayItems.addAll(event.getEntries());
        });
    }

    /** Host helper: the tab of that key (null when unknown). */
    public static CreativeModeTab get(ResourceKey<CreativeModeTab> key) { return TABS.get(key); }
}
