// Stand-in for Minecraft's Style: immutable text style (colour, bold/italic/underlined/strikethrough/obfuscated, insertion, font).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds no click or hover event, which Minecraft's Style also carries, so those are never kept,
 * merged by applyTo or written to JSON here.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null); // EMPTY
    private final TextColor color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final String insertion;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, String insertion, ResourceLocation font) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.insertion = insertion; this.font = font;
    }

    public String m_131189_() { return insertion; } // getInsertion
    /**
     * Compares by value, so any Style with every property unset counts as empty (withColor(null)
     * on EMPTY, say), while Minecraft's isEmpty is true only for the EMPTY instance itself.
     */
    public boolean isEmpty() { return equals(f_131099_); }

    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, insertion, font); } // withColor
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); } // withColor(int)
    public Style m_131136_(Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated, insertion, font); } // withBold
    public Style m_131155_(Boolean b) { return new Style(color, bold, b, underlined, strikethrough, obfuscated, insertion, font); } // withItalic
    public Style m_131138_(String s) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, s, font); } // withInsertion
    public Style m_131150_(ResourceLocation f) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, insertion, f); } // withFont

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, insertion, font);
            case BOLD -> m_131136_(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, insertion, font);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, insertion, font);
            case ITALIC -> m_131155_(true);
            case RESET -> f_131099_;
            default -> m_131148_(TextColor.fromLegacyFormat(f));
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    // fills the unset properties of this style from the parent's
    public Style applyTo(Style parent) {
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
    }

    void toJson(JsonObject o) {
        if (color != null) o.addProperty("color", color.serialize());
        if (bold != null) o.addProperty("bold", bold);
        if (italic != null) o.addProperty("italic", italic);
        if (underlined != null) o.addProperty("underlined", underlined);
        if (strikethrough != null) o.addProperty("strikethrough", strikethrough);
        if (obfuscated != null) o.addProperty("obfuscated", obfuscated);
        if (insertion != null) o.addProperty("insertion", insertion);
        if (font != null) o.addProperty("font", font.toString());
    }

    static Style fromJson(JsonObject o) {
        return new Style(o.has("color") ? TextColor.parseColor(o.get("color").getAsString()) : null, flag(o, "bold"), flag(o, "italic"),
                flag(o, "underlined"), flag(o, "strikethrough"), flag(o, "obfuscated"),
                o.has("insertion") ? o.get("insertion").getAsString() : null, o.has("font") ? new ResourceLocation(o.get("font").getAsString()) : null);
    }

    private static Boolean flag(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsBoolean() : null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion, font); }

    @Override
    public String toString() {
        // Prints the set properties as a JSON object, a different form from Minecraft's
        // Style.toString.
        JsonObject o = new JsonObject();
        toJson(o);
        return o.toString();
    }
}
