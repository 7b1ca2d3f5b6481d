/*
 * Defines each weapon affinity as one row of constants: a lookup id, display name, chat color and
 * RGB tint, an optional element, a build-up status, an element damage share and four attribute
 * scaling coefficients. byId and forElement map a saved id or an element back to a constant, and
 * fall back to STANDARD when nothing matches. baseScaling, summary, letter and letterColor turn
 * the same rows into tooltip data: coefficients become letter grades, and letter grades become
 * chip colors.
 */
package me.odin.horyzencore.reforge;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/**
 * A weapon's affinity: its attribute scaling and, for some, an element and/or
 * a build-up status applied on melee hits.
 */
public enum Affinity {
    /**
     * After the status, the arguments run elementDamage, strength, dexterity, intelligence, mind,
     * so FIRE has a 0.20 element share and 0.45 strength. The first string is the key byId
     * matches, and COLD, POISON and LIGHTNING use "ice", "venom" and "storm" rather than their
     * constant names.
     */
    STANDARD("standard", "Standard", ChatFormatting.GRAY,       0xC8C8C8, null, Status.NONE, 0.0, 0.35, 0.35, 0.0, 0.0),
    HEAVY   ("heavy",    "Heavy",    ChatFormatting.GOLD,       0xE0A040, null, Status.NONE, 0.0, 0.95, 0.0,  0.0, 0.0),
    KEEN    ("keen",     "Keen",     ChatFormatting.GREEN,      0x7AD85A, null, Status.NONE, 0.0, 0.10, 0.95, 0.0, 0.0),
    QUALITY ("quality",  "Quality",  ChatFormatting.WHITE,      0xF0F0F0, null, Status.NONE, 0.0, 0.6,  0.6,  0.0, 0.0),
    MAGIC   ("magic",    "Magic",    ChatFormatting.BLUE,       0x6A8AFF, null, Status.NONE, 0.0, 0.0,  0.0,  0.85, 0.0),
    SACRED  ("sacred",   "Sacred",   ChatFormatting.YELLOW,     0xFFE89A, null, Status.NONE, 0.0, 0.0,  0.0,  0.0,  0.85),
    BLOOD   ("blood",    "Blood",    ChatFormatting.DARK_RED,   0xD0343E, null, Status.BLEED, 0.0, 0.1, 0.45,  0.0,  0.0),
    FIRE    ("fire",     "Fire",     ChatFormatting.RED,        0xFF6A4A, ReforgeElement.FIRE, Status.NONE, 0.20, 0.45, 0.0, 0.0, 0.0),
    COLD    ("ice",      "Cold",     ChatFormatting.AQUA,       0x8AE6FF, ReforgeElement.ICE,  Status.FROST, 0.0, 0.0, 0.10, 0.45, 0.0),
    POISON  ("venom",    "Poison",   ChatFormatting.DARK_GREEN, 0x6ACB4A, ReforgeElement.VENOM, Status.POISON, 0.0, 0.0, 0.45, 0.0, 0.0),
    LIGHTNING("storm",   "Lightning",ChatFormatting.YELLOW,     0xFFE15A, ReforgeElement.STORM, Status.NONE, 0.20, 0.0, 0.50, 0.0, 0.0);

    /** Affinities a whetstone can imprint; none of them carry an element. */
    public static final Affinity[] WHETSTONE_CHOICES = {
            STANDARD, HEAVY, KEEN, QUALITY, MAGIC, SACRED, BLOOD
    };

    /**
     * ElementalStrikes indexes its per-target build-up array by each status's ordinal, so
     * reordering these constants moves those slots; NONE carries empty names and means no
     * build-up.
     */
    public enum Status {
        NONE("", ""), BLEED("Hemorrhage", "Blood Loss"),
        FROST("Frostbite", "Frostbite"), POISON("Poison", "Poisoned");

        public final String buildupName;
        /**
         * ElementalStrikes shows this as the label on the damage number when a full meter procs.
         */
        public final String procName;

        Status(String buildupName, String procName) {
            this.buildupName = buildupName;
            this.procName = procName;
        }
    }

    public final String id;
    public final String displayName;
    public final ChatFormatting color;
    public final int rgb;
    @Nullable
    public final ReforgeElement element;
    public final Status status;
    /**
     * Among the constants, only FIRE and LIGHTNING have a non-zero share here.
     */
    public final double elementDamage;
    /**
     * The four coefficients are graded by letter(): HEAVY's 0.95 strength grades A, and KEEN's
     * 0.10 strength grades E.
     */
    public final double strength;
    public final double dexterity;
    public final double intelligence;
    public final double mind;

    Affinity(String id, String displayName, ChatFormatting color, int rgb, @Nullable ReforgeElement element, Status status,
             double elementDamage, double strength, double dexterity, double intelligence, double mind) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.rgb = rgb;
        this.element = element;
        this.status = status;
        this.elementDamage = elementDamage;
        this.strength = strength;
        this.dexterity = dexterity;
        this.intelligence = intelligence;
        this.mind = mind;
    }

    /**
     * A null, empty or unknown id gives STANDARD rather than an error. A stored id that matches no
     * constant therefore loads as Standard.
     */
    public static Affinity byId(String id) {
        if (id == null || id.isEmpty()) return STANDARD;
        for (Affinity affinity : values()) {
            if (affinity.id.equals(id)) return affinity;
        }
        return STANDARD;
    }

    /**
     * Matches by identity and returns the first constant in declaration order. A null argument
     * therefore returns STANDARD, because STANDARD is the first constant with no element.
     */
    public static Affinity forElement(ReforgeElement element) {
        for (Affinity affinity : values()) {
            if (affinity.element == element) return affinity;
        }
        return STANDARD;
    }

    /** Base scaling coefficients {strength, dexterity, intelligence, mind}. */
    public double[] baseScaling() {
        // Builds a fresh array on each call in the same order as the fields, so callers can change
        // it without touching the constant.
        return new double[] {strength, dexterity, intelligence, mind};
    }

    /** Short mechanic description for tooltips. */
    public String summary() {
        // The switch has no default and names every constant, so a new constant without a case
        // will not compile.
        return switch (this) {
            case STANDARD -> "Balanced strength and dexterity";
            case HEAVY -> "Pure strength scaling";
            case KEEN -> "Pure dexterity scaling";
            case QUALITY -> "Strong strength and dexterity";
            case MAGIC -> "Scales with intelligence";
            case SACRED -> "Scales with mind";
            case BLOOD -> "Builds up hemorrhage";
            case FIRE -> "Extra fire damage, burns";
            case COLD -> "Builds up frostbite";
            case POISON -> "Builds up poison";
            case LIGHTNING -> "Extra lightning, chains to foes";
        };
    }

    /** Letter grade S..E for a scaling coefficient, or "-" for none. */
    public static String letter(double coefficient) {
        // Each threshold is inclusive and is checked from the top down. 0.95 gives A, 0.45 gives
        // C, and 0.10 gives E; zero or a negative value gives "-". No base coefficient above
        // reaches the 1.15 needed for S.
        if (coefficient >= 1.15) return "S";
        if (coefficient >= 0.9) return "A";
        if (coefficient >= 0.6) return "B";
        if (coefficient >= 0.4) return "C";
        if (coefficient >= 0.2) return "D";
        if (coefficient > 0.0) return "E";
        return "-";
    }

    /** Per-letter color for the grade chips. */
    public static int letterColor(String letter) {
        // "-" and any other unlisted string fall to the darkest grey.
        return switch (letter) {
            case "S" -> 0xFFE070;
            case "A" -> 0xFFB050;
            case "B" -> 0x9AE07A;
            case "C" -> 0x8AC8FF;
            case "D" -> 0xC8C8C8;
            case "E" -> 0x8A8A8A;
            default -> 0x5A5A5A;
        };
    }
}
