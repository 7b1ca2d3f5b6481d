// Stand-in for Forge's RenderGuiOverlayEvent: fired around each vanilla HUD overlay by Minecraft.renderHud; cancelling Pre skips it.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final NamedGuiOverlay overlay;

    /**
     * Window, graphics and partial tick are dropped, though Forge's event returns each through a
     * getter.
     */
    protected RenderGuiOverlayEvent(Window window, GuiGraphics graphics, float partialTick, NamedGuiOverlay overlay) { this.overlay = overlay; }

    public NamedGuiOverlay getOverlay() { return overlay; }

    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(Window w, GuiGraphics g, float pt, NamedGuiOverlay o) { super(w, g, pt, o); }
    }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(Window w, GuiGraphics g, float pt, NamedGuiOverlay o) { super(w, g, pt, o); }
    }
}
