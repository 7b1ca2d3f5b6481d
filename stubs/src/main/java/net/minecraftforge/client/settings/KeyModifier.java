// Stand-in for Forge's KeyModifier: the modifier a key mapping needs held (only NONE and the three held keys).
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    CONTROL(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL), SHIFT(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT), NONE();

    private final int[] keys;

    KeyModifier(int... keys) { this.keys = keys; }

    public boolean isActive() {
        if (this == NONE) return true;
        for (int k : keys) if (Minecraft.m_91087_().m_91268_().isKeyHeld(k)) return true;
        return false;
    }
}
