// Stand-in for Forge's RenderGuiEvent: fired before and after the HUD by Minecraft.renderHud.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics graphics;
    private final float partialTick;

    /**
     * The window is dropped, though Forge's event returns it through getWindow.
     */
    protected RenderGuiEvent(Window window, GuiGraphics graphics, float partialTick) {
        this.graphics = graphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() { return graphics; }

    public float getPartialTick() { return partialTick; }

    @Cancelable
    public static class Pre extends RenderGuiEvent {
        public Pre(Window w, GuiGraphics g, float pt) { super(w, g, pt); }
    }

    public static class Post extends RenderGuiEvent {
        public Post(Window w, GuiGraphics g, float pt) { super(w, g, pt); }
    }
}
