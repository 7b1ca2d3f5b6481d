/*
 * Fixed set of four reforge elements, each holding a lookup id, a shown name, an icon glyph, a
 * chat colour, an RGB colour and effect text, with byId resolving an id string back to its
 * constant.
 */
package me.odin.horyzencore.reforge;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/**
 * The four reforge elements.
 */
public enum ReforgeElement {
    FIRE   ("fire",   "Fire",      "✦", ChatFormatting.RED,        0xFF6A4A, "extra fire damage, sets enemies ablaze"),
    ICE    ("ice",    "Cold",      "❄", ChatFormatting.AQUA,       0x8AE6FF, "builds up frostbite"),
    VENOM  ("venom",  "Poison",    "☠", ChatFormatting.DARK_GREEN, 0x6ACB4A, "builds up poison"),
    STORM  ("storm",  "Lightning", "⚡", ChatFormatting.YELLOW,     0xFFE15A, "extra lightning damage, can arc to nearby enemies");

    /** Lookup id used by {@link #byId}; not shown to a player. */
    public final String id;
    public final String displayName;
    public final String icon;
    public final ChatFormatting color;
    /** Plain RGB colour of the element. */
    public final int rgb;
    /** One-line effect description. */
    public final String effect;

    ReforgeElement(String id, String displayName, String icon, ChatFormatting color, int rgb, String effect) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
        this.color = color;
        this.rgb = rgb;
        this.effect = effect;
    }

    @Nullable
    public static ReforgeElement byId(String id) {
        // Null or empty ids return null without scanning. Otherwise a linear scan compares ids
        // exactly, so case must match, and an unknown id also yields null.
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (ReforgeElement element : values()) {
            if (element.id.equals(id)) {
                return element;
            }
        }
        return null;
    }
}
