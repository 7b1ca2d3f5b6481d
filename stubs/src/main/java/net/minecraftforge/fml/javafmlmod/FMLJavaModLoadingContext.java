// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being loaded its own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final IEventBus modBus;

    public FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    public IEventBus getModEventBus() { return modBus; }

    public static FMLJavaModLoadingContext get() { return ModLoadingContext.get().extension(); }
}
