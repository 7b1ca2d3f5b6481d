package me.odin.horyzencore.tooltip;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Builders for the custom tooltip lines rendered by
 * {@link TooltipComponents}.
 *
 * <p>Custom lines ride vanilla tooltips as chat components: the style's
 * insertion carries the line's type and data behind a marker
 * ({@code hz:tt:<type>\u001f<fields...>}) and the styled text carries the
 * fallback appearance. {@link TooltipComponents} intercepts only the markers
 * it knows and swaps in the drawn widgets; anything else is shown as the
 * fallback text.
 */
@OnlyIn(Dist.CLIENT)
public final class TooltipParts {
    static final String PREFIX = "hz:tt:";
    /**
     * The unit-separator control character is used as the field separator, so it must not appear
     * in labels or titles, or parse reads fields out of order.
     */
    static final String SEP = "\u001f";

    public record Badge(String stat, String letter, int color) {
    }

    private TooltipParts() {
    }

    /** Section header rendered as a title with a trailing divider in {@code color}. */
    public static MutableComponent header(String title, int color) {
        // Bold plus the colour give the fallback look when the marker is not intercepted.
        MutableComponent text = Component.m_237113_(title)
            .m_130938_(style -> style.m_178520_(color).m_131136_(true));
        return mark(text, "header", Integer.toString(color), title);
    }

    /**
     * Segmented diamond row: {@code filled} of {@code total} pips lit in
     * {@code color}, with an optional trailing {@code suffix}.
     */
    public static MutableComponent pips(String label, int filled, int total, int color, String suffix) {
        StringBuilder fallback = new StringBuilder(label).append(' ');
        for (int i = 0; i < total; i++) {
            // Fallback pips are filled and hollow squares; filled greater than total just fills
            // them all.
            fallback.append(i < filled ? '\u25A0' : '\u25A1');
        }
        if (!suffix.isEmpty()) {
            fallback.append(' ').append(suffix);
        }
        MutableComponent text = Component.m_237113_(fallback.toString())
            .m_130938_(style -> style.m_178520_(0xA0A0A0));
        // The field order here (colour, filled, total, label, suffix) is the order
        // TooltipComponents.parse reads back.
        return mark(text, "pips", Integer.toString(color), Integer.toString(filled), Integer.toString(total),
            label, suffix);
    }

    /** Scaling letters drawn as colored badges. */
    public static MutableComponent scaling(String label, List<Badge> badges) {
        MutableComponent text = Component.m_237113_(label + " ")
            .m_130938_(style -> style.m_178520_(0xA0A0A0));
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < badges.size(); i++) {
            Badge badge = badges.get(i);
            if (i > 0) {
                text.m_7220_(Component.m_237113_(" \u00B7 ").m_130938_(style -> style.m_178520_(0x555555)));
                data.append(',');
            }
            text.m_7220_(
                Component.m_237113_(badge.stat() + " ").m_130938_(style -> style.m_178520_(0xA0A0A0)));
            text.m_7220_(Component.m_237113_(badge.letter())
                .m_130938_(style -> style.m_178520_(badge.color()).m_131136_(true)));
            // Badges are encoded as stat:letter:color joined by commas; parse splits on the same
            // characters.
            data.append(badge.stat()).append(':').append(badge.letter()).append(':').append(badge.color());
        }
        return mark(text, "scaling", label, data.toString());
    }

    /**
     * Rarity line: {@code fallback} is shown as-is outside tooltips while
     * tooltips render a trail-flanked name.
     */
    public static MutableComponent rarity(MutableComponent fallback, String label, int from, int to, boolean bold) {
        // The rarity label goes last and the bold flag is encoded as "1" or "0", matching parse.
        return mark(fallback, "rarity", Integer.toString(from), Integer.toString(to), bold ? "1" : "0", label);
    }

    private static MutableComponent mark(MutableComponent text, String type, String... fields) {
        String insertion = PREFIX + type + SEP + String.join(SEP, fields);
        // The marker is stored in the style insertion, so the visible fallback text is unaffected.
        return text.m_130938_(style -> style.m_131138_(insertion));
    }
}
