// Stand-in for Forge's FMLClientSetupEvent: mod-bus client setup, fired by ModLoader on the CLIENT Dist.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent { }
