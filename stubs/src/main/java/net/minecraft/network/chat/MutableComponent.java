// Stand-in for Minecraft's MutableComponent: the one Component implementation; append and restyle in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents; this.siblings = siblings; this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style m_7383_() { return style; } // getStyle

    public MutableComponent setStyle(Style style) { this.style = style; return this; }

    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); } // append(String)
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; } // append

    public MutableComponent m_130938_(UnaryOperator<Style> op) { return setStyle(op.apply(style)); } // withStyle(UnaryOperator)
    public MutableComponent m_130948_(Style s) { return setStyle(s.applyTo(style)); } // withStyle(Style)
    public MutableComponent m_130944_(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); } // withStyle(ChatFormatting...)
    public MutableComponent m_130940_(ChatFormatting format) { return setStyle(style.applyFormat(format)); } // withStyle(ChatFormatting)

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }

    @Override
    public String toString() {
        // With both a style and siblings this prints two bracket groups, where Minecraft's
        // MutableComponent prints one group with the two parts separated by a comma.
        return contents + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
