package me.odin.horyzencore.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Shared screen kit:
 * <ul>
 *   <li><b>Palette</b> — the parchment/gold colour language (warm off-whites, gold,
 *       ink blacks), shared by every screen.</li>
 *   <li><b>Primitives</b> — backdrop, panel, frame, fade lines, diamonds, title/section
 *       headers, buttons, toggles, bars.</li>
 *   <li><b>Tooltips</b> — a dark glass box with an accent edge.</li>
 * </ul>
 * All methods are static and respect the caller's pose stack.
 */
@OnlyIn(Dist.CLIENT)
public final class EldenUI {

    // ================================================================== palette
    public static final ResourceLocation SERIF =
        new ResourceLocation("horyzencore", "elden");

    public static final int TEXT        = 0xFFE4DAC2;  // warm parchment
    public static final int TEXT_BRIGHT = 0xFFF5EEDC;
    public static final int MUTED       = 0xFFA0957F;
    public static final int DIM         = 0xFF6A6252;

    public static final int GOLD        = 0xFFC8A862;
    public static final int GOLD_BRIGHT = 0xFFEACF8E;
    public static final int GOLD_DARK   = 0xFF6E5A33;

    public static final int RED         = 0xFFB9483B;
    public static final int GREEN       = 0xFF9FB57B;
    public static final int BLUE        = 0xFF8AABC9;

    public static final int BG_TOP      = 0xF2171410;  // panel gradient
    public static final int BG_BOTTOM   = 0xF20A0907;
    public static final int INSET       = 0xFF0C0B09;  // recessed wells / slots
    public static final int EDGE_DARK   = 0xFF040302;

    private EldenUI() {}

    /** Serif text — the serif face, applied to a whole component tree. */
    public static MutableComponent serif(String text) {
        return Component.m_237113_(text).m_130938_(s -> s.m_131150_(SERIF));
    }

    /** Re-skins a copy of an existing component (and its style subtree) with the serif face. */
    public static MutableComponent serif(Component text) {
        return text.m_6881_().m_130938_(s -> s.m_131150_(SERIF));
    }

    // ================================================================== colour math
    /** Multiplies a color's alpha channel by {@code f} ∈ [0,1]. */
    public static int alpha(int argb, float f) {
        // The factor is clamped, so values outside [0,1] clamp; e.g. 0xFF at f=0.5 gives 0x7F,
        // since the cast truncates.
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, f)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    public static int withAlpha(int rgb, int a) {
        // Out-of-range alpha clamps to 0..255; any alpha already in rgb is discarded.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Linear blend per channel including alpha; t is not clamped, so t outside [0,1] can overflow
     * a channel into its neighbours.
     */
    public static int mix(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF, aa = (a >>> 24) & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF, ba = (b >>> 24) & 0xFF;
        // Truncates toward zero; e.g. mixing 0x00 and 0xFF at t=0.5 gives 127, not 128.
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        int al = (int) (aa + (ba - aa) * t);
        return (al << 24) | (r << 16) | (g << 8) | bl;
    }

    // ================================================================== gradients
    /**
     * Horizontal linear gradient from {@code left} to {@code right}.
     * The built-in gradient fill only interpolates vertically, so this
     * emits its own quad.
     */
    public static void hGradient(GuiGraphics g, float x0, float y0, float x1, float y1, int left, int right) {
        // Empty or inverted rectangles emit nothing, so callers may pass zero-width halves.
        if (x1 <= x0 || y1 <= y0) return;
        VertexConsumer vc = g.m_280091_().m_6299_(RenderType.m_285907_());
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        // Vertex order (top-left, bottom-left, bottom-right, top-right) gives one quad with both
        // left corners in the left color.
        vertex(vc, m, x0, y0, left);
        vertex(vc, m, x0, y1, left);
        vertex(vc, m, x1, y1, right);
        vertex(vc, m, x1, y0, right);
        // Flushes the quad immediately so it is layered in order with the fills drawn around it.
        g.m_280262_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, int argb) {
        // The colour channels are unpacked to the vertex's (r, g, b, a) order.
        vc.m_252986_(m, x, y, 0f)
            .m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF)
            .m_5752_();
    }

    // ================================================================== lines & shapes
    /** Horizontal line that fades to transparent at both ends and lifts to full color at the center. */
    public static void fadeLine(GuiGraphics g, int x0, int x1, int y, int color) {
        // Integer midpoint; for an odd span the right half is one pixel wider, e.g. 0..11 splits
        // at 5.
        int mid = (x0 + x1) / 2;
        // Same RGB with zero alpha, so the fade blends toward the line's own hue rather than
        // toward black.
        int clear = color & 0x00FFFFFF;
        hGradient(g, x0, y, mid, y + 1, clear, color);
        hGradient(g, mid, y, x1, y + 1, color, clear);
    }

    /**
     * Line that fades from {@code color} to transparent toward {@code x1}, whatever the
     * segment's orientation — the directional complement of {@link #fadeLine}, for trailing
     * a label out to its divider.
     */
    public static void trailLine(GuiGraphics g, int x0, int x1, int y, int color) {
        int clear = color & 0x00FFFFFF;
        // Swaps endpoints because hGradient draws nothing when x1 < x0; the colors swap too, so
        // the fade still ends at x1.
        if (x1 >= x0) hGradient(g, x0, y, x1, y + 1, color, clear);
        else hGradient(g, x1, y, x0, y + 1, clear, color);
    }

    /** Diamond (rhombus) centered at (cx, cy) with the given half-size, filled rows. */
    public static void diamond(GuiGraphics g, int cx, int cy, int size, int color) {
        for (int i = -size; i <= size; i++) {
            // Row width shrinks by one per step from the center; size 1 gives rows of 1, 3, 1
            // pixels. Size 0 draws a single pixel.
            int w = size - Math.abs(i);
            g.m_280509_(cx - w, cy + i, cx + w + 1, cy + i + 1, color);
        }
    }

    /**
     * Dark vertical band centered at {@code cx}: fully transparent at
     * both edges and {@code alphaMax} at its center.
     */
    public static void shadowBand(GuiGraphics g, int cx, int y0, int y1, int halfWidth, int alphaMax) {
        // Takes only alphaMax as alpha on black; the 0x000000 edges are fully transparent black.
        int dark = withAlpha(0x000000, alphaMax);
        hGradient(g, cx - halfWidth, y0, cx, y1, 0x000000, dark);
        hGradient(g, cx, y0, cx + halfWidth, y1, dark, 0x000000);
    }

    // ================================================================== backdrop & panels
    /** Universal screen backdrop: dark wash + faint top/bottom gradient bands. */
    public static void backdrop(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, 0xA6050403);
        // Top third darkens toward the top edge, bottom third toward the bottom; the middle third
        // only gets the base wash.
        g.m_280024_(0, 0, width, height / 3, 0x70000000, 0x00000000);
        g.m_280024_(0, height * 2 / 3, width, height, 0x00000000, 0x80000000);
    }

    /** Framed glass panel: dark vertical gradient body + gold-tinted frame + corner brackets. */
    public static void panel(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // A one-pixel dark border outside the given rectangle, so the panel's drawn area is 1px
        // larger on every side.
        g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, EDGE_DARK);
        g.m_280024_(x0, y0, x1, y1, BG_TOP, BG_BOTTOM);
        frame(g, x0, y0, x1, y1, 1f);
    }

    /**
     * Decorative frame (no body fill) with corner brackets.
     * {@code strength} scales the whole frame's alpha for animated fades.
     */
    public static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, float strength) {
        // Each layer's alpha is set first, then scaled by strength, so strength 0 hides the whole
        // frame.
        int edge = alpha(withAlpha(GOLD, 0x58), strength);
        int inner = alpha(withAlpha(GOLD, 0x1C), strength);
        int corner = alpha(withAlpha(GOLD, 0xD0), strength);
        g.m_280509_(x0, y0, x1, y0 + 1, edge);
        g.m_280509_(x0, y1 - 1, x1, y1, edge);
        g.m_280509_(x0, y0 + 1, x0 + 1, y1 - 1, edge);
        g.m_280509_(x1 - 1, y0 + 1, x1, y1 - 1, edge);
        // The inner rule sits 3px in; on 10px or smaller boxes it would cross the outer edge, so
        // it is skipped.
        if (x1 - x0 > 10 && y1 - y0 > 10) {
            g.m_280509_(x0 + 3, y0 + 3, x1 - 3, y0 + 4, inner);
            g.m_280509_(x0 + 3, y1 - 4, x1 - 3, y1 - 3, inner);
            g.m_280509_(x0 + 3, y0 + 4, x0 + 4, y1 - 4, inner);
            g.m_280509_(x1 - 4, y0 + 4, x1 - 3, y1 - 4, inner);
        }
        // Bracket arm length is one third of the shorter side, capped at 9; a 12px box gives 4.
        int len = Math.min(9, Math.min(x1 - x0, y1 - y0) / 3);
        corner(g, x0, y0, 1, 1, len, corner);
        corner(g, x1 - 1, y0, -1, 1, len, corner);
        corner(g, x0, y1 - 1, 1, -1, len, corner);
        corner(g, x1 - 1, y1 - 1, -1, -1, len, corner);
    }

    private static void corner(GuiGraphics g, int x, int y, int dx, int dy, int len, int color) {
        // dx/dy pick the arm direction; for negative directions the arm start is shifted so it
        // still ends at the corner pixel.
        int hx0 = dx > 0 ? x : x - len + 1;
        int vy0 = dy > 0 ? y : y - len + 1;
        g.m_280509_(hx0, y, hx0 + len, y + 1, color);
        g.m_280509_(x, vy0, x + 1, vy0 + len, color);
        // An extra dot two pixels diagonally inward from the corner.
        g.m_280509_(x + dx * 2, y + dy * 2, x + dx * 2 + 1, y + dy * 2 + 1, color);
    }

    /** Inset inventory slot well. {@code highlight} = hovered. */
    public static void slot(GuiGraphics g, int x, int y, int size, boolean highlight) {
        // The border is drawn 1px outside the slot so the slot's own size stays the item area.
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1,
            highlight ? withAlpha(GOLD, 0xB0) : 0xFF2C261C);
        g.m_280509_(x, y, x + size, y + size, INSET);
        g.m_280509_(x, y, x + size, y + 1, 0xFF050404);      // top inner shadow
        g.m_280509_(x, y, x + 1, y + size, 0xFF050404);      // left inner shadow
    }

    // ================================================================== typography
    /** Screen title: parchment ink with gold rules fading out on both sides. */
    public static void title(GuiGraphics g, Font font, String text, int cx, int y, int halfWidth) {
        title(g, font, Component.m_237113_(text), cx, y, halfWidth, TEXT_BRIGHT);
    }

    /** Quiet serif text, for gentle notices and descriptions that should not compete with UI labels. */
    public static void serifText(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.m_280614_(font, serif(text), x, y, color, false);
    }

    /** Title from a component, drawn in the given color. */
    public static void title(GuiGraphics g, Font font, Component title, int cx, int y, int halfWidth, int color) {
        Component text = serif(title);
        // Measured on the serif component, since the serif face has different widths than the
        // default text.
        int w = font.m_92852_(text);
        g.m_280614_(font, text, cx - w / 2, y, color, false);
        int lineY = y + 4;
        int gap = 7;
        int left = cx - w / 2 - gap;
        // (w + 1) / 2 rounds up so the right gap matches the left for odd widths; e.g. w=9 puts
        // the text at cx-4 and the rule gap edge at cx+5+7.
        int right = cx + (w + 1) / 2 + gap;
        // A side rule and diamond are drawn only if more than 6px remain before the half-width
        // limit.
        if (left - (cx - halfWidth) > 6) {
            // Starts 3px past the diamond and fades outward toward the panel edge.
            trailLine(g, left - 3, cx - halfWidth, lineY, withAlpha(GOLD, 0xB0));
            diamond(g, left, lineY, 1, GOLD);
        }
        if (cx + halfWidth - right > 6) {
            trailLine(g, right + 3, cx + halfWidth, lineY, withAlpha(GOLD, 0xB0));
            diamond(g, right, lineY, 1, GOLD);
        }
    }

    /** Upper-case section label with a trailing fade rule. */
    public static void section(GuiGraphics g, Font font, String text, int x, int y, int width) {
        Component label = serif(text.toUpperCase(Locale.ROOT));
        g.m_280614_(font, label, x, y, MUTED, false);
        int lx = x + font.m_92852_(label) + 5;
        // The rule is skipped when the label leaves less than 7px of the width.
        if (x + width - lx > 6) trailLine(g, lx, x + width, y + 4, withAlpha(GOLD, 0x80));
    }

    /** Ornamental section divider: centered diamond between full-width fade lines. */
    public static void divider(GuiGraphics g, int x0, int x1, int y) {
        fadeLine(g, x0, x1, y, withAlpha(GOLD, 0x90));
        diamond(g, (x0 + x1) / 2, y, 1, withAlpha(GOLD, 0xE0));
    }

    /** Uniformly scaled text at (x, y): scale applied on the pose stack, metrics taken from {@code font}. */
    public static void scaled(GuiGraphics g, Font font, Component text, float x, float y,
                              float scale, int color, boolean shadow) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Translate before scaling so (x, y) stays in unscaled screen units and only the text is
        // shrunk or grown.
        pose.m_252880_(x, y, 0f);
        pose.m_85841_(scale, scale, 1f);
        g.m_280614_(font, text, 0, 0, color, shadow);
        // Pop must match the push above, otherwise the scale leaks into every later draw.
        pose.m_85849_();
    }

    /** Uniformly scaled, horizontally centered text. */
    public static void scaledCentered(GuiGraphics g, Font font, Component text, float cx, float y,
                                      float scale, int color, boolean shadow) {
        // Width is multiplied by scale because the measured width is in unscaled pixels.
        scaled(g, font, text, cx - font.m_92852_(text) * scale / 2f, y, scale, color, shadow);
    }

    /**
     * Uniformly scaled, horizontally centered wrapped line ({@link #scaled} counterpart
     * for {@code FormattedCharSequence} rows from the wordwrapping text API).
     */
    public static void scaledCentered(GuiGraphics g, Font font, FormattedCharSequence text, float cx, float y,
                                      float scale, int color) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx - font.m_92724_(text) * scale / 2f, y, 0f);
        pose.m_85841_(scale, scale, 1f);
        g.m_280649_(font, text, 0, 0, color, false);
        pose.m_85849_();
    }

    // ================================================================== controls
    /** Button: translucent fill, hairline edge, gold hover glow, centered label. */
    public static void button(GuiGraphics g, Font font, int x0, int y0, int x1, int y1,
                              String label, boolean hover, boolean enabled, boolean primary) {
        buttonBody(g, x0, y0, x1, y1, hover, enabled, primary, 1f);
        int color = buttonTextColor(hover, enabled, primary);
        // The -4 approximates half the font's line height to centre the label vertically.
        g.m_280056_(font, label, (x0 + x1) / 2 - font.m_92895_(label) / 2, (y0 + y1) / 2 - 4, color, false);
    }

    /**
     * Label color for a button in this state: gray when disabled, gold-bright for an
     * un-hovered primary, white otherwise.
     */
    public static int buttonTextColor(boolean hover, boolean enabled, boolean primary) {
        return !enabled ? 0xFF8A8478 : (primary && !hover ? GOLD_BRIGHT : 0xFFFFFFFF);
    }

    /**
     * Frame + body of {@link #button} without the label. {@code step} scales the
     * whole body's alpha; nothing is drawn at or below 0.01.
     */
    public static void buttonBody(GuiGraphics g, int x0, int y0, int x1, int y1,
                                  boolean hover, boolean enabled, boolean primary, float step) {
        // Nearly invisible bodies are skipped altogether rather than drawing near-zero-alpha
        // quads.
        if (step <= 0.01f) return;
        int cx = (x0 + x1) / 2;
        int body = alpha(enabled ? 0xC8100E0B : 0x900B0A08, step);
        g.m_280509_(x0, y0, x1, y1, body);
        if (enabled && hover) {
            int half = (x1 - x0) / 2;
            // The hover glow peaks at the centre and fades to zero alpha at both ends.
            hGradient(g, x0, y0, cx, y1, 0x00C8A862, alpha(0x40C8A862, step));
            hGradient(g, cx, y0, x1, y1, alpha(0x40C8A862, step), 0x00C8A862);
            fadeLine(g, x0, x1, y1 - 1, alpha(withAlpha(GOLD_BRIGHT, 0xE0), step));
            // The top line is only added on buttons wider than 40px.
            if (half > 20) fadeLine(g, x0, x1, y0, alpha(withAlpha(GOLD_BRIGHT, 0x60), step));
        }
        // Edge strength: 0.35 disabled, full for primary or hovered, 0.6 otherwise; it multiplies
        // with step.
        float f = !enabled ? 0.35f : primary || hover ? 1f : 0.6f;
        int edge = alpha(withAlpha(primary ? GOLD : 0x8A7A5A, 0xA0), f * step);
        g.m_280509_(x0, y0, x1, y0 + 1, edge);
        g.m_280509_(x0, y1 - 1, x1, y1, edge);
        g.m_280509_(x0, y0, x0 + 1, y1, edge);
        g.m_280509_(x1 - 1, y0, x1, y1, edge);
    }

    /**
     * Toggle: a slim inset channel with a sliding knob — filled
     * channel + lit knob when on, muted channel when off. The whole control
     * brightens under the mouse via the frame.
     */
    public static void toggle(GuiGraphics g, int x, int y, boolean on, boolean hover) {
        int w = 22, h = 10;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1,
            on ? withAlpha(GOLD, hover ? 0xE0 : 0xA0) : (hover ? 0xFF4A4232 : 0xFF2C261C));
        g.m_280509_(x, y, x + w, y + h, INSET);
        if (on) g.m_280024_(x, y, x + w, y + h, 0x50C8A862, 0x20C8A862);
        // Knob is 8px wide with a 1px margin in the 22px channel: x+1 when off, x+13 when on.
        int kx = on ? x + w - 9 : x + 1;
        g.m_280509_(kx, y + 1, kx + 8, y + h - 1, on ? GOLD_BRIGHT : 0xFF5A5244);
        g.m_280509_(kx, y + 1, kx + 8, y + 2, on ? TEXT_BRIGHT : 0xFF6E6556);
    }

    /** Hover highlight for list rows/menus: a gold-tinted band with fading top and bottom lines. */
    public static void rowHighlight(GuiGraphics g, int x0, int y0, int x1, int y1) {
        int cx = (x0 + x1) / 2;
        hGradient(g, x0, y0, cx, y1, 0x00C8A862, 0x2EC8A862);
        hGradient(g, cx, y0, x1, y1, 0x2EC8A862, 0x00C8A862);
        fadeLine(g, x0, x1, y0, withAlpha(GOLD, 0x70));
        fadeLine(g, x0, x1, y1 - 1, withAlpha(GOLD, 0x70));
    }

    /** Thin inset progress bar: recessed channel + gradient fill by {@code ratio} in [0,1]. */
    public static void bar(GuiGraphics g, int x0, int y0, int x1, int y1, float ratio, int color) {
        g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xFF2A2419);
        g.m_280509_(x0, y0, x1, y1, INSET);
        // Ratio is clamped and rounded, so e.g. 0.5 on a 25px bar fills 13px; a zero fill draws
        // nothing.
        int fill = x0 + Math.round((x1 - x0) * Math.max(0f, Math.min(1f, ratio)));
        if (fill > x0) {
            // Color is forced opaque and the bottom darkens 45% toward black; any alpha in color
            // is ignored.
            g.m_280024_(x0, y0, fill, y1, 0xFF000000 | color, 0xFF000000 | mix(0xFF000000 | color, 0xFF000000, 0.45f));
            g.m_280509_(x0, y0, fill, y0 + 1, 0xFF000000 | mix(0xFF000000 | color, 0xFFFFFFFF, 0.35f));
        }
    }

    // ================================================================== tooltips
    /** Dark glass tooltip box with a 1px accent border and corner highlights. */
    public static void tooltipBox(GuiGraphics g, int x0, int y0, int x1, int y1, int accent) {
        // The dark outline leaves its corners open by one pixel, rounding the box's silhouette.
        g.m_280509_(x0 + 1, y0 - 1, x1 - 1, y0, 0xF0040302);
        g.m_280509_(x0 + 1, y1, x1 - 1, y1 + 1, 0xF0040302);
        g.m_280509_(x0 - 1, y0 + 1, x0, y1 - 1, 0xF0040302);
        g.m_280509_(x1, y0 + 1, x1 + 1, y1 - 1, 0xF0040302);
        g.m_280024_(x0, y0, x1, y1, 0xF4191510, 0xF40B0A08);
        int edge = withAlpha(accent, 0x70);
        g.m_280509_(x0, y0, x1, y0 + 1, edge);
        g.m_280509_(x0, y1 - 1, x1, y1, withAlpha(accent, 0x40));
        g.m_280024_(x0, y0 + 1, x0 + 1, y1 - 1, edge, withAlpha(accent, 0x40));
        g.m_280024_(x1 - 1, y0 + 1, x1, y1 - 1, edge, withAlpha(accent, 0x40));
        // top corner highlights
        int c = withAlpha(accent, 0xE0);
        g.m_280509_(x0, y0, x0 + 4, y0 + 1, c);
        g.m_280509_(x0, y0, x0 + 1, y0 + 4, c);
        g.m_280509_(x1 - 4, y0, x1, y0 + 1, c);
        g.m_280509_(x1 - 1, y0, x1, y0 + 4, c);
    }
}
