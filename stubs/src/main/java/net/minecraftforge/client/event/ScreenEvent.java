// Stand-in for Forge's ScreenEvent: screen init, render and background events, fired by Screen and Minecraft.renderScreen.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static abstract class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add) {
            super(screen);
            this.listeners = Collections.unmodifiableList(listeners);
            this.add = add;
        }

        public List<GuiEventListener> getListenersList() { return listeners; }

        /**
         * Only adding is offered here; Forge's Init also has removeListener to take a widget off
         * the screen.
         */
        public void addListener(GuiEventListener listener) { add.accept(listener); }

        @Cancelable
        public static class Pre extends Init {
            public Pre(Screen s, List<GuiEventListener> l, Consumer<GuiEventListener> a) { super(s, l, a); }
        }

        public static class Post extends Init {
            public Post(Screen s, List<GuiEventListener> l, Consumer<GuiEventListener> a) { super(s, l, a); }
        }
    }

    public static class BackgroundRendered extends ScreenEvent {
        private final GuiGraphics graphics;

        public BackgroundRendered(Screen screen, GuiGraphics graphics) {
            super(screen);
            this.graphics = graphics;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }
    }

    public static abstract class Render extends ScreenEvent {
        private final GuiGraphics graphics;
        private final int mouseX, mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        public float getPartialTick() { return partialTick; }

        @Cancelable
        public static class Pre extends Render {
            public Pre(Screen s, GuiGraphics g, int x, int y, float pt) { super(s, g, x, y, pt); }
        }

        public static class Post extends Render {
            public Post(Screen s, GuiGraphics g, int x, int y, float pt) { super(s, g, x, y, pt); }
        }
    }
}
