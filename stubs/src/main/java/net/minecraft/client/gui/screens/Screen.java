// Stand-in for Minecraft's Screen: sized and initialised by Minecraft.setScreen; routes input to its widgets and fires Forge's screen events.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable, GuiEventListener {
    private static final ResourceLocation BACKGROUND_LOCATION = new ResourceLocation("textures/gui/options_background.png");
    protected final Component f_96539_; // title
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    public Minecraft f_96541_; // minecraft
    public Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** Called by Minecraft.setScreen: sets the size, then (Forge) Init.Pre, init() unless cancelled, Init.Post. */
    public final void m_6575_(Minecraft minecraft, int width, int height) { // init
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        renderables.clear(); // clearWidgets, for a screen shown again
        children.clear();
        focused = null;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget))) m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget));
    }

    protected void m_7856_() { // init
    }

    private void addEventWidget(GuiEventListener w) {
        if (w instanceof Renderable r) renderables.add(r);
        children.add(w);
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { // addRenderableWidget
        addEventWidget(widget);
        return widget;
    }

    public Component m_96636_() { return f_96539_; } // getTitle

    /**
     * Returns a read-only view, while vanilla Screen.children() returns the live list itself.
     */
    public List<? extends GuiEventListener> m_6702_() { return Collections.unmodifiableList(children); } // children

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable r : renderables) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { // renderBackground
        if (f_96541_.f_91073_ != null) {
            g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        } else {
            g.m_280246_(0.25F, 0.25F, 0.25F, 1.0F);
            g.m_280163_(BACKGROUND_LOCATION, 0, 0, 0.0F, 0.0F, f_96543_, f_96544_, 32, 32);
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, g));
    }

    public void m_86600_() { // tick
    }

    public boolean m_7043_() { return true; } // isPauseScreen

    public boolean m_6913_() { return true; } // shouldCloseOnEsc

    public void m_7379_() { f_96541_.m_91152_(null); } // onClose

    public void m_7861_() { // removed
    }

    public static boolean m_96638_() { // hasShiftDown
        var w = Minecraft.m_91087_().m_91268_();
        return w.isKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || w.isKeyHeld(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private void setFocused(GuiEventListener l) {
        if (focused != null) focused.m_93692_(false);
        focused = l;
        if (l != null) l.m_93692_(true);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and arrow keys only reach the focused widget here, whereas vanilla Screen.keyPressed
        // uses them to move focus between widgets.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) { // mouseClicked
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.m_6375_(x, y, button)) {
                setFocused(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) { // mouseReleased
        dragging = false;
        for (GuiEventListener l : children) if (l.m_5953_(x, y)) return l.m_6348_(x, y, button);
        return false;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) { // mouseDragged
        return focused != null && dragging && button == 0 && focused.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) { // mouseScrolled
        for (GuiEventListener l : children) if (l.m_5953_(x, y)) return l.m_6050_(x, y, delta);
        return false;
    }
}
