// Stand-in for Minecraft's GuiEventListener: mouse and key input a screen or widget may take (false = not handled).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double x, double y, int button) { return false; } // mouseClicked

    default boolean m_6348_(double x, double y, int button) { return false; } // mouseReleased

    default boolean m_7979_(double x, double y, int button, double dx, double dy) { return false; } // mouseDragged

    default boolean m_6050_(double x, double y, double delta) { return false; } // mouseScrolled

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; } // keyPressed

    default boolean m_5953_(double x, double y) { return false; } // isMouseOver

    default void m_93692_(boolean focused) { // setFocused
    }
}
