// Stand-in for Forge's ModConfig: one registered config file of a mod, loaded (and written back corrected) at once.
package net.minecraftforge.fml.config;

import java.util.Locale;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    public ModConfig(ForgeConfigSpec spec, String fileName) {
        // Loads at once, SERVER type included, unlike Forge.
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }
}
