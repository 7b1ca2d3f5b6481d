// Stand-in for Minecraft's Window: a fixed 854x480 window at GUI scale 1 with a set of held keys.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private final Set<Integer> held = new HashSet<>();

    public int m_85445_() { return 854; } // getGuiScaledWidth

    public int m_85446_() { return 480; } // getGuiScaledHeight

    public boolean isKeyHeld(int key) { return held.contains(key); }

    public void setKeyHeld(int key, boolean down) { if (down) held.add(key); else held.remove(key); }
}
