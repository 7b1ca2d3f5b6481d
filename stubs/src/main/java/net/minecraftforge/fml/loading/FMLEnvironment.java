// Stand-in for Forge's FMLEnvironment: the running Dist, set by ModLoader.loadMods.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Mutable here; Forge's is final.
     */
    public static Dist dist = Dist.CLIENT;
}
