// Stand-in for Minecraft's Font: a fixed-width font (6 px per character, 9 px lines) that records world text draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9; // lineHeight

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** The visible characters of a string: formatting codes (section sign + char) removed. */
    public static String strip(String s) {
        return s.indexOf('\u00a7') < 0 ? s : s.replaceAll("\u00a7.", "");
    }

    public int m_92895_(String s) { // width
        if (s == null) return 0;
        String t = strip(s);
        return t.codePointCount(0, t.length()) * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); } // width

    public int m_92724_(FormattedCharSequence seq) { return m_92895_(seq.getString()); } // width

    public String m_92834_(String s, int maxWidth) { // plainSubstrByWidth
        int w = 0, i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '\u00a7' && i + 1 < s.length()) { i += 2; continue; }
            if (w + CHAR_WIDTH > maxWidth) break;
            w += CHAR_WIDTH;
            i += Character.charCount(s.codePointAt(i));
        }
        return s.substring(0, i);
    }

    /** Word-wraps like StringSplitter: breaks at spaces, at newlines, and inside words longer than a line. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) { // split
        Style style = text instanceof Component c ? c.m_7383_() : Style.f_131099_;
        List<FormattedCharSequence> out = new ArrayList<>();
        // Formatting codes are dropped and every line gets the root component's style, unlike
        // Minecraft's splitter, which keeps each part's own style.
        for (String para : strip(text.getString()).split("\n", -1)) {
            String rest = para;
            do {
                String line = m_92834_(rest, Math.max(maxWidth, CHAR_WIDTH));
                if (line.length() < rest.length()) {
                    int sp = line.lastIndexOf(' ');
                    if (rest.charAt(line.length()) == ' ') sp = line.length();
                    if (sp > 0) line = line.substring(0, sp);
                }
                out.add(FormattedCharSequence.forward(line, style));
                rest = rest.substring(line.length());
                if (rest.startsWith(" ")) rest = rest.substring(1);
            } while (!rest.isEmpty());
        }
        return out;
    }

    /**
     * Buffers, display mode, background and light are ignored and no glyphs are drawn, unlike
     * Minecraft; only the transformed position, colour and text are recorded.
     */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) { // drawInBatch
        recordWorld(text.getString(), x, y, color, matrix);
        return (int) x + m_92852_(text) + (shadow ? 1 : 0);
    }

    /**
     * Records the text once and ignores the outline colour, whereas Minecraft draws eight offset
     * outline copies and then the text.
     */
    public void m_168645_(FormattedCharSequence text, float x, float y, int color, int outline, Matrix4f matrix, MultiBufferSource buffers, int light) { // drawInBatch8xOutline
        recordWorld(text.getString(), x, y, color, matrix);
    }

    private void recordWorld(String text, float x, float y, int color, Matrix4f matrix) {
        Vector3f p = matrix.transformPosition(x, y, 0, new Vector3f());
        Minecraft.m_91087_().recordWorldText(p, color, strip(text));
    }
}
