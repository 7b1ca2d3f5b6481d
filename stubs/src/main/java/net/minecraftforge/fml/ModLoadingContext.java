// Stand-in for Forge's ModLoadingContext: the mod being loaded (namespace, bus) and config registration.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    private static ModLoadingContext active = new ModLoadingContext("minecraft", null);

    private final String modId;
    private final FMLJavaModLoadingContext extension;

    private ModLoadingContext(String modId, IEventBus bus) {
        this.modId = modId;
        this.extension = new FMLJavaModLoadingContext(bus);
    }

    public static ModLoadingContext get() { return active; }

    static void setActive(String modId, IEventBus bus) { active = new ModLoadingContext(modId, bus); }

    public FMLJavaModLoadingContext extension() { return extension; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // Loads the file at once, unlike Forge, which only records the config and loads it later.
        new ModConfig(spec, modId + "-" + type.extension() + ".toml");
    }
}
