// Stand-in for Minecraft's InputConstants: key types and interned keys, named from the GLFW constants.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1); // UNKNOWN

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new HashMap<>();

        public Key m_84895_(int code) { return keys.computeIfAbsent(code, c -> new Key(this, c)); } // getOrCreate
    }

    /** The vanilla (en_us) names of the non-printing keys. */
    private static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(32, "Space"), Map.entry(256, "Escape"),
            Map.entry(257, "Enter"), Map.entry(258, "Tab"), Map.entry(259, "Backspace"), Map.entry(260, "Insert"),
            Map.entry(261, "Delete"), Map.entry(262, "Right Arrow"), Map.entry(263, "Left Arrow"), Map.entry(264, "Down Arrow"),
            Map.entry(265, "Up Arrow"), Map.entry(266, "Page Up"), Map.entry(267, "Page Down"), Map.entry(268, "Home"),
            Map.entry(269, "End"), Map.entry(280, "Caps Lock"), Map.entry(340, "Left Shift"), Map.entry(341, "Left Control"),
            Map.entry(342, "Left Alt"), Map.entry(344, "Right Shift"), Map.entry(345, "Right Control"), Map.entry(346, "Right Alt"));

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) { this.type = type; this.value = value; }

        public Type m_84868_() { return type; } // getType

        public int m_84873_() { return value; } // getValue

        /**
         * Returns fixed English literals. Vanilla builds translatable key.keyboard and key.mouse
         * components, so mouse buttons 0 to 2 read "Button 1" to "Button 3" here, not
         * "Left/Right/Middle Button".
         */
        public Component m_84875_() { // getDisplayName
            if (value == -1) return Component.m_237113_("Not bound");
            if (type == Type.MOUSE) return Component.m_237113_("Button " + (value + 1));
            if (value > 32 && value <= 96) return Component.m_237113_(String.valueOf((char) value));
            if (value >= 290 && value <= 314) return Component.m_237113_("F" + (value - 289));
            if (value >= 320 && value <= 329) return Component.m_237113_("Keypad " + (value - 320));
            String name = NAMES.get(value);
            if (name != null) return Component.m_237113_(name);
            return Component.m_237113_("Key " + value);
        }
    }
}
