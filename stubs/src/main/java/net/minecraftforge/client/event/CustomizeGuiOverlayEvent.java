// Stand-in for Forge's CustomizeGuiOverlayEvent: per-element HUD customisation; BossEventProgress fires once per drawn boss bar (there are none here).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    @Cancelable
    public static class BossEventProgress extends CustomizeGuiOverlayEvent { }
}
