package me.odin.horyzencore.skilltree;

import java.util.Locale;

/** Visual role of a node in the tree. */
public enum NodeKind {
    ORIGIN ("Origin",  48, 30),
    MINOR  ("Passive", 24, 16),
    NOTABLE("Notable", 32, 22),
    KEYSTONE("Keystone",48, 32);

    public final String label;
    /** Suggested medallion diameter in pixels. */
    public final int size;
    /** Suggested rune size inside the medallion. */
    public final int iconSize;

    NodeKind(String label, int size, int iconSize) {
        this.label = label;
        this.size = size;
        this.iconSize = iconSize;
    }

    /** Lowercase resource-name form of this kind. */
    public String textureName() {
        // Root locale keeps the lowercase form stable regardless of the JVM default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Parses a kind name case-insensitively with surrounding whitespace ignored; null or an
     * unknown name yields the given fallback instead of throwing.
     */
    public static NodeKind parse(String value, NodeKind fallback) {
        if (value == null) return fallback;
        try {
            return NodeKind.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
