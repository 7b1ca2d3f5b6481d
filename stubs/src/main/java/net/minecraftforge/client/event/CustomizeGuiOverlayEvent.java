// Stand-in for Forge's CustomizeGuiOverlayEvent: per-element HUD customisation; BossEventProgress fires once per drawn boss bar (there are none here).
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics graphics;

    protected CustomizeGuiOverlayEvent(GuiGraphics graphics) { this.graphics = graphics; }

    public GuiGraphics getGuiGraphics() { return graphics; }

    @Cancelable
    public static class BossEventProgress extends CustomizeGuiOverlayEvent {
        public BossEventProgress(GuiGraphics graphics) { super(graphics); }
    }
}
