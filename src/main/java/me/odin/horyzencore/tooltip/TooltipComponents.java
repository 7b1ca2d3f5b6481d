/*
 * Turns marker-tagged tooltip text into drawn widgets on the client. The FORGE-bus gather handler
 * reads each text element's style insertion and passes strings starting with TooltipParts.PREFIX
 * to parse. Each returned data record replaces its element, and the MOD-bus handler registers one
 * line class per record type to draw it. Header records stay mutable: the gather handler sets
 * fullWidth only after every element has been converted, and HeaderLine reads it at draw time. mix
 * blends packed RGB colours for the line classes.
 */
package me.odin.horyzencore.tooltip;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.odin.horyzencore.ui.EldenUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side widgets for the marker lines built by {@link TooltipParts}.
 * During tooltip gathering, text lines whose insertion carries a known
 * marker are swapped for these components, and headers are stretched to the
 * widest line of the tooltip. Lines with unknown or malformed markers are
 * left as plain text.
 */
@OnlyIn(Dist.CLIENT)
public final class TooltipComponents {
    private TooltipComponents() {
    }

    /**
     * Forces full opacity on a 24-bit colour, e.g. 0xC8A862 becomes 0xFFC8A862; because this is an
     * OR, any alpha bits already set stay set.
     */
    static int argb(int rgb) {
        return 0xFF000000 | rgb;
    }

    /**
     * Fixed ARGB text colours: LABEL for labels and for suffixes whose row is not complete, DIM
     * for the none placeholder of an empty scaling line.
     */
    private static final int LABEL = 0xFFA0957F;
    private static final int DIM = 0xFF6A6252;

    // ---- data --------------------------------------------------------------

    /** Section title; {@code fullWidth} is set by the gather interceptor to the widest tooltip line. */
    public static final class Header implements TooltipComponent {
        final String title;
        final int color;
        /**
         * Left at zero until the gather pass writes it, in which case HeaderLine falls back to its
         * own natural width.
         */
        int fullWidth;

        Header(String title, int color) {
            this.title = title;
            this.color = color;
        }
    }

    /** Diamond row: {@code filled/total} in {@code color}. */
    public record Pips(String label, int filled, int total, int color, String suffix) implements TooltipComponent {
    }

    /** Label with letter badges per scaled stat. */
    public record Scaling(String label, List<TooltipParts.Badge> badges) implements TooltipComponent {
    }

    /** Rarity name flanked by trails. */
    public record Rarity(String label, int from, int to, boolean bold) implements TooltipComponent {
    }

    // ---- wiring ------------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void onRegisterFactories(RegisterClientTooltipComponentFactoriesEvent event) {
            // Each factory wraps the record produced by parse, so a record type with no
            // registration here has no line class to draw it.
            event.register(Header.class, HeaderLine::new);
            event.register(Pips.class, PipsLine::new);
            event.register(Scaling.class, ScalingLine::new);
            event.register(Rarity.class, RarityLine::new);
        }
    }

    @Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        /**
         * HIGH priority runs this ahead of normal-priority listeners, so they see the swapped-in
         * components rather than the marker text.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
            List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
            List<Header> headers = null;
            boolean replaced = false;
            for (int i = 0; i < elements.size(); i++) {
                Optional<FormattedText> left = elements.get(i).left();
                // Only chat Components carry a style insertion; plain FormattedText and elements
                // that are already components are skipped.
                if (left.isEmpty() || !(left.get() instanceof Component component)) {
                    continue;
                }
                String insertion = component.m_7383_().m_131189_();
                if (insertion == null || !insertion.startsWith(TooltipParts.PREFIX)) {
                    continue;
                }
                TooltipComponent data = parse(insertion);
                // Unknown types and malformed fields come back as null, leaving the fallback text
                // in place.
                if (data == null) {
                    continue;
                }
                // Replaces by index, so the list size and order stay the same and the loop index
                // remains valid.
                elements.set(i, Either.right(data));
                replaced = true;
                if (data instanceof Header header) {
                    if (headers == null) {
                        headers = new ArrayList<>();
                    }
                    headers.add(header);
                }
            }
            // Widths only matter to headers, so a tooltip without any header skips the second pass
            // entirely.
            if (!replaced || headers == null) {
                return;
            }
            // Second pass: each header stretches its divider to the widest
            // line anywhere in the tooltip.
            Font font = Minecraft.m_91087_().f_91062_;
            int width = 0;
            for (Either<FormattedText, TooltipComponent> element : elements) {
                // Text elements are measured by the font and components go through componentWidth.
                // Example: a 90-pixel text line and a 140-pixel pips line give every header a
                // fullWidth of 140.
                width = Math.max(width, element.map(font::m_92852_, c -> componentWidth(c, font)));
            }
            for (Header header : headers) {
                header.fullWidth = width;
            }
        }
    }

    /**
     * Headers count as zero so they never widen the column themselves. Any RuntimeException while
     * building or measuring a client component also counts as zero, so one bad element cannot
     * abort the gather.
     */
    private static int componentWidth(TooltipComponent component, Font font) {
        if (component instanceof Header) {
            return 0;
        }
        try {
            return ClientTooltipComponent.m_169950_(component).m_142069_(font);
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    /**
     * Splits the text after PREFIX on SEP with limit -1, so trailing empty fields such as an empty
     * pips suffix are kept. Field order mirrors the mark calls in TooltipParts. A missing field or
     * a non-numeric number throws, and the throw is caught below and becomes null.
     */
    static TooltipComponent parse(String insertion) {
        String[] parts = insertion.substring(TooltipParts.PREFIX.length()).split(TooltipParts.SEP, -1);
        try {
            return switch (parts[0]) {
                case "header" -> new Header(parts[2], Integer.parseInt(parts[1]));
                // Fields are colour, filled, total, label, suffix. Total is clamped to 1..20, so 0
                // becomes 1 and 50 becomes 20. Filled is not clamped; PipsLine simply lights every
                // pip whose index is below it.
                case "pips" -> new Pips(
                        parts[4],
                        Integer.parseInt(parts[2]),
                        Mth.m_14045_(Integer.parseInt(parts[3]), 1, 20),
                        Integer.parseInt(parts[1]),
                        parts[5]
                );
                case "scaling" -> {
                    List<TooltipParts.Badge> badges = new ArrayList<>();
                    // An empty badge field means no badges and is drawn as none. Without this
                    // check, split would yield one empty entry, b[1] would throw, and the whole
                    // line would fall back to text.
                    if (!parts[2].isEmpty()) {
                        for (String entry : parts[2].split(",")) {
                            // Each comma-joined entry is stat:letter:colour, as written by
                            // TooltipParts.scaling.
                            String[] b = entry.split(":");
                            badges.add(new TooltipParts.Badge(b[0], b[1], Integer.parseInt(b[2])));
                        }
                    }
                    yield new Scaling(parts[1], badges);
                }
                // Fields are from, to, bold flag, label. The flag is true only for exactly "1";
                // any other value reads as not bold.
                case "rarity" -> new Rarity(
                        parts[4],
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]),
                        "1".equals(parts[3])
                );
                // Other marker types return null so they stay as their fallback text.
                default -> null;
            };
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    // ---- lines -------------------------------------------------------------

    /** Title followed by a trail and diamond filling to the column width. */
    static final class HeaderLine implements ClientTooltipComponent {
        private final Header data;

        HeaderLine(Header data) {
            this.data = data;
        }

        private int titleWidth(Font font) {
            // Measured in bold, matching how the title is drawn, since bold glyphs are wider.
            return font.m_92852_(Component.m_237113_(data.title).m_130938_(s -> s.m_131136_(true)));
        }

        @Override
        public int m_142103_() {
            return 13;
        }

        @Override
        public int m_142069_(Font font) {
            // The natural width reserves 16 pixels after the title for the gap and the divider.
            return titleWidth(font) + 16;
        }

        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics g) {
            // Uses fullWidth when the gather pass found a wider line, otherwise its own width.
            // Example: a 40-wide title gives 56; with fullWidth 140 the trail runs from x+45 to
            // x+134 and the diamond sits at x+137.
            int width = Math.max(m_142069_(font), data.fullWidth);
            Component title = Component.m_237113_(data.title).m_130938_(s -> s.m_131136_(true));
            g.m_280614_(font, title, x, y + 2, argb(data.color), true);

            int lineX = x + titleWidth(font) + 5;
            int end = x + width - 3;
            int midY = y + 5;
            if (end - lineX > 4) {
                EldenUI.trailLine(g, lineX, end - 3, midY, 0xB0000000 | data.color);
                EldenUI.diamond(g, end, midY, 1, argb(data.color));
            }
        }
    }

    /** Label, a row of diamond pips, and an optional suffix. */
    static final class PipsLine implements ClientTooltipComponent {
        /**
         * PIP is the gap after the label; STEP is the horizontal pitch between pips.
         */
        private static final int PIP = 5;
        private static final int STEP = 7;

        private final Pips data;

        PipsLine(Pips data) {
            this.data = data;
        }

        @Override
        public int m_142103_() {
            return 11;
        }

        @Override
        public int m_142069_(Font font) {
            // Label, a 5-pixel gap, 7 pixels per pip, then 4 plus the suffix if there is one.
            // Example: a 20-wide label with 5 pips and no suffix gives 20+5+35 = 60.
            int width = font.m_92895_(data.label()) + PIP + data.total() * STEP;
            if (!data.suffix().isEmpty()) {
                width += 4 + font.m_92895_(data.suffix());
            }
            return width;
        }

        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics g) {
            g.m_280056_(font, data.label(), x, y + 1, LABEL, true);
            int px = x + font.m_92895_(data.label()) + PIP;
            int cy = y + 4;
            for (int i = 0; i < data.total(); i++) {
                int cx = px + 2;
                // Pip i is lit when i < filled. Unlit pips draw a dark outline with a darker inner
                // diamond.
                if (i < data.filled()) {
                    EldenUI.diamond(g, cx, cy, 2, argb(data.color()));
                    // A one-pixel highlight, mixed 55% of the way towards white, sits just above
                    // the centre of each lit pip.
                    g.m_280509_(cx, cy - 1, cx + 1, cy, argb(mix(data.color(), 0xFFFFFF, 0.55f)));
                } else {
                    EldenUI.diamond(g, cx, cy, 2, 0xFF3A342A);
                    EldenUI.diamond(g, cx, cy, 1, 0xFF14120E);
                }
                px += STEP;
            }
            if (!data.suffix().isEmpty()) {
                // The suffix takes the pip colour only once every pip is lit; otherwise it uses
                // the label grey.
                int color = data.filled() >= data.total() ? argb(data.color()) : LABEL;
                g.m_280056_(font, data.suffix(), px + 2, y + 1, color, true);
            }
        }
    }

    /** Label + colored letter badges per stat. */
    static final class ScalingLine implements ClientTooltipComponent {
        private static final int BOX = 11;

        private final Scaling data;

        ScalingLine(Scaling data) {
            this.data = data;
        }

        @Override
        public int m_142103_() {
            return BOX + 2;
        }

        @Override
        public int m_142069_(Font font) {
            int width = font.m_92895_(data.label());
            // With no badges, the width covers the none placeholder drawn 4 pixels after the
            // label.
            if (data.badges().isEmpty()) {
                return width + 4 + font.m_92895_("none");
            }
            for (TooltipParts.Badge badge : data.badges()) {
                // Each badge adds a 7 gap, the stat text, a 2 gap and an 11-pixel box. These are
                // the same steps the draw loop advances cx by, so the measured and drawn widths
                // agree.
                width += 7 + font.m_92895_(badge.stat()) + 2 + BOX;
            }
            return width;
        }

        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics g) {
            g.m_280056_(font, data.label(), x, y + 2, LABEL, true);
            int cx = x + font.m_92895_(data.label());
            if (data.badges().isEmpty()) {
                g.m_280056_(font, "none", cx + 4, y + 2, DIM, true);
                return;
            }
            for (TooltipParts.Badge badge : data.badges()) {
                cx += 7;
                g.m_280056_(font, badge.stat(), cx, y + 2, LABEL, true);
                cx += font.m_92895_(badge.stat()) + 2;
                // Two fills make a bordered box: an 11x11 outer square in the border colour and a
                // 9x9 dark inner square.
                g.m_280509_(cx, y, cx + BOX, y + BOX, 0xFF4A3F2B);
                g.m_280509_(cx + 1, y + 1, cx + BOX - 1, y + BOX - 1, 0xFF111419);
                Component letter = Component.m_237113_(badge.letter()).m_130938_(s -> s.m_131136_(true));
                int lw = font.m_92852_(letter);
                // Centres the bold letter in the box with integer division; a 7-wide letter starts
                // at cx+(11-7)/2+1 = cx+3.
                g.m_280614_(font, letter, cx + (BOX - lw) / 2 + 1, y + 2, argb(badge.color()), false);
                cx += BOX;
            }
        }
    }

    /** Rarity name flanked by trails and diamond caps in the two end colours. */
    static final class RarityLine implements ClientTooltipComponent {
        /**
         * Length in pixels of each flanking trail.
         */
        private static final int RULE = 10;

        private final Rarity data;

        RarityLine(Rarity data) {
            this.data = data;
        }

        /**
         * Built the same way for measuring and drawing, so the width and the drawn text use the
         * same bold setting.
         */
        private Component label() {
            return Component.m_237113_(data.label()).m_130938_(s -> s.m_131136_(data.bold()));
        }

        @Override
        public int m_142103_() {
            return 12;
        }

        @Override
        public int m_142069_(Font font) {
            // Reserves RULE+6 = 16 pixels on each side for the trail and its diamond cap.
            return font.m_92852_(label()) + 2 * (RULE + 6);
        }

        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics g) {
            Component label = label();
            // The text colour is the midpoint of the two end colours, lightened a further 25%
            // towards white when drawn.
            int color = mix(data.from(), data.to(), 0.5f);
            int textX = x + RULE + 6;
            int lineY = y + 4;

            EldenUI.trailLine(g, x + RULE, x, lineY, argb(data.from()));
            EldenUI.diamond(g, x + RULE + 2, lineY, 1, argb(data.from()));

            g.m_280614_(font, label, textX, y + 1, argb(mix(color, 0xFFFFFF, 0.25f)), true);

            // The right cap sits 4 pixels after the text, and its trail ends at textX+width+16,
            // which is exactly x plus the measured width.
            int end = textX + font.m_92852_(label) + 4;
            EldenUI.diamond(g, end, lineY, 1, argb(data.to()));
            EldenUI.trailLine(g, end + 2, end + 2 + RULE, lineY, argb(data.to()));
        }
    }

    // ---- color helpers -----------------------------------------------------

    static int mix(int a, int b, float t) {
        // Linear blend per channel, truncated toward zero: t=0 keeps a's channels and t=1 gives
        // b's. Example: mix(0x000000, 0xFFFFFF, 0.55f) gives 140 per channel (255*0.55 = 140.25),
        // i.e. 0x8C8C8C. Alpha bits are dropped.
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Scales each channel by factor and clamps it to 0..255, so a factor above 1 brightens without
     * spilling into the next channel; e.g. 200*1.5 = 300 clamps to 255.
     */
    static int shade(int rgb, float factor) {
        int r = Mth.m_14045_((int) (((rgb >> 16) & 0xFF) * factor), 0, 255);
        int g = Mth.m_14045_((int) (((rgb >> 8) & 0xFF) * factor), 0, 255);
        int b = Mth.m_14045_((int) ((rgb & 0xFF) * factor), 0, 255);
        return (r << 16) | (g << 8) | b;
    }
}
