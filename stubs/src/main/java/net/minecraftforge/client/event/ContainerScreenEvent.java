// Stand-in for Forge's ContainerScreenEvent: fired by AbstractContainerScreen.render after the background and after the labels.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ContainerScreenEvent extends Event {
    private final AbstractContainerScreen<?> screen;

    protected ContainerScreenEvent(AbstractContainerScreen<?> screen) { this.screen = screen; }

    public AbstractContainerScreen<?> getContainerScreen() { return screen; }

    public static abstract class Render extends ContainerScreenEvent {
        private final GuiGraphics graphics;
        private final int mouseX, mouseY;

        protected Render(AbstractContainerScreen<?> screen, GuiGraphics graphics, int mouseX, int mouseY) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        public static class Foreground extends Render {
            public Foreground(AbstractContainerScreen<?> s, GuiGraphics g, int x, int y) { super(s, g, x, y); }
        }

        public static class Background extends Render {
            public Background(AbstractContainerScreen<?> s, GuiGraphics g, int x, int y) { super(s, g, x, y); }
        }
    }
}
