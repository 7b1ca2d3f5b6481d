// Stand-in for Minecraft's Window: a fixed 854x480 window at GUI scale 1 where no key is held.
package com.mojang.blaze3d.platform;

public final class Window {
    public int m_85445_() { return 854; } // getGuiScaledWidth

    public int m_85446_() { return 480; } // getGuiScaledHeight

    public boolean isKeyHeld(int key) { return false; }
}
