/*
 * Registers a client-only key mapping and opens a StatsScreen when it fires. The nested
 * ModBusEvents class takes the key-registration event from the mod bus and hands it to
 * registerKeys, which registers OPEN_STATS. clientTick then polls that same mapping once per
 * client tick.
 */
package me.odin.horyzencore.stats;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientEvents {

    // Default key code 72 is the H key
    public static final KeyMapping OPEN_STATS = new KeyMapping(
            "key.horyzen.stats",
            InputConstants.Type.KEYSYM,
            72,
            "key.categories.horyzen"
    );

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent e) {
        e.register(OPEN_STATS);
    }

    @Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent e) {
            registerKeys(e);
        }
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent e) {
        // Acting only in the END phase runs the check once per tick rather than twice.
        if (e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // These early returns skip the loop, so its m_90859_ calls don't run on those ticks.
        if (mc.f_91080_ != null) return;
        // Loops while m_90859_ returns true, passing a new StatsScreen to m_91152_ on each pass.
        while (OPEN_STATS.m_90859_()) {
            mc.m_91152_(new StatsScreen());
        }
    }
}
