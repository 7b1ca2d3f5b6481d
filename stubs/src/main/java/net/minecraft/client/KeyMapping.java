// Stand-in for Minecraft's KeyMapping: a named, rebindable key with a click queue; pressed by the host through Minecraft.pressKey.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();
    private final String name;
    private InputConstants.Key key;
    /**
     * Forge lets a mapping's modifier be changed; here it stays NONE.
     */
    private final KeyModifier modifier = KeyModifier.NONE;
    private int clickCount;

    /**
     * Vanilla keeps the category for getCategory; this stub ignores it.
     */
    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.key = type.m_84895_(code);
        ALL.put(name, this);
        MAP.put(key, this);
    }

    public KeyMapping(String name, int code, String category) { this(name, InputConstants.Type.KEYSYM, code, category); }

    /** Host: the mapping of that name (e.g. "key.horyzencore.open_skills"), or null. */
    public static KeyMapping byName(String name) { return ALL.get(name); }

    public static void m_90835_(InputConstants.Key key) { // click
        KeyMapping m = MAP.get(key);
        if (m != null && m.modifier.isActive()) m.clickCount++;
    }

    public static void m_90854_() { // resetMapping
        MAP.clear();
        for (KeyMapping m : ALL.values()) MAP.put(m.key, m);
    }

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String m_90860_() { return name; } // getName

    public Component m_90863_() { return key.m_84875_(); } // getTranslatedKeyMessage

    public void m_90848_(InputConstants.Key key) { this.key = key; } // setKey

    public boolean m_90862_() { return key.equals(InputConstants.f_84822_); } // isUnbound

    /**
     * Forge also requires the two mappings' conflict contexts to overlap; with none here, only key
     * and modifier decide.
     */
    public boolean m_90850_(KeyMapping other) { // same
        return key.equals(other.key) && (modifier == other.modifier || modifier == KeyModifier.NONE || other.modifier == KeyModifier.NONE);
    }

    public boolean m_90832_(int keyCode, int scanCode) { // matches
        if (keyCode == -1) return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode && modifier.isActive();
    }

    public InputConstants.Key getKey() { return key; }

    public KeyModifier getKeyModifier() { return modifier; }
}
