package me.odin.horyzencore.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the void dimension clear: any rain or thunder there is cleared on that level's tick.
 */
public class VoidWeatherHandler {

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase is used, so the zeroing comes after the level's own weather update in
        // that tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Only server levels are changed.
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(VoidStructurePlacer.HORYZEN_VOID)) return;

        // The void shares the overworld's weather, so its own rain and thunder levels are zeroed
        // each tick rather than the shared weather being changed.
        level.m_46734_(0.0F);
        level.m_46707_(0.0F);
    }
}
