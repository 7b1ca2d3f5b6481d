// Stand-in for Minecraft's GuiGraphics: records every draw as a readable line in screen coordinates (pose applied, scissor honoured).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> recorded = new ArrayList<>();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(batch -> recorded.add("quads " + batch));
    private float[] color = {1, 1, 1, 1};

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    public List<String> recorded() { return recorded; }

    public PoseStack m_280168_() { return pose; } // pose

    public int m_280182_() { return minecraft.m_91268_().m_85445_(); } // guiWidth

    public int m_280206_() { return minecraft.m_91268_().m_85446_(); } // guiHeight

    public MultiBufferSource.BufferSource m_280091_() { return buffers; } // bufferSource

    public void m_280262_() { m_280091_().m_109911_(); } // flush

    public void m_286007_(Runnable draw) { draw.run(); m_280262_(); } // drawManaged

    /**
     * Only blits record this colour; fills and text ignore it here, whereas in Minecraft the
     * shader colour also tints later fills and text.
     */
    public void m_280246_(float r, float g, float b, float a) { color = new float[]{r, g, b, a}; } // setColor

    private int[] at(float x, float y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        return new int[]{Math.round(p.x), Math.round(p.y)};
    }

    private boolean visible(int x0, int y0, int x1, int y1) {
        int[] s = scissors.peek();
        return s == null || (Math.max(x0, x1) > s[0] && Math.min(x0, x1) < s[2] && Math.max(y0, y1) > s[1] && Math.min(y0, y1) < s[3]);
    }

    private static String hex(int argb) {
        return (argb >>> 24) == 0xFF ? String.format("#%06x", argb & 0xFFFFFF) : String.format("#%08x", argb);
    }

    private void record(int[] a, int[] b, String line) {
        if (visible(a[0], a[1], b[0], b[1])) recorded.add(line);
    }

    public void m_280588_(int x0, int y0, int x1, int y1) { // enableScissor
        int[] s = {x0, y0, x1, y1}, outer = scissors.peek();
        if (outer != null) s = new int[]{Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3])};
        scissors.push(s);
    }

    public void m_280618_() { scissors.pop(); } // disableScissor

    public void m_280509_(int x0, int y0, int x1, int y1, int argb) { // fill
        if ((argb >>> 24) == 0) return;
        int[] a = at(x0, y0), b = at(x1, y1);
        record(a, b, "fill " + a[0] + "," + a[1] + "," + b[0] + "," + b[1] + " " + hex(argb));
    }

    public void m_280024_(int x0, int y0, int x1, int y1, int top, int bottom) { // fillGradient
        if ((top >>> 24) == 0 && (bottom >>> 24) == 0) return;
        int[] a = at(x0, y0), b = at(x1, y1);
        record(a, b, "gradient " + a[0] + "," + a[1] + "," + b[0] + "," + b[1] + " " + hex(top) + " " + hex(bottom));
    }

    private int text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        text = Font.strip(text);
        int w = font.m_92895_(text);
        int[] a = at(x, y), b = at(x + w, y + font.f_92710_);
        // No shadow copy is recorded; the shadow flag only adds one to the returned x, whereas
        // Minecraft draws a darker copy one pixel down and right.
        if (!text.isEmpty()) record(a, b, "text " + a[0] + "," + a[1] + " " + hex(color) + " \"" + text + "\"");
        return x + w + (shadow ? 1 : 0);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { // drawString
        return text == null ? 0 : text(font, text, x, y, color, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString
        return text(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { // drawString
        return text(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) { // drawCenteredString
        text(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /**
     * The u, v and texture size are ignored and the whole rectangle is recorded with the texture
     * name, whereas Minecraft draws only that region of the texture.
     */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) { // blit
        blit(tex, x, y, w, h);
    }

    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) { // blit
        blit(tex, x, y, w, h);
    }

    /**
     * The slice sizes and texture offsets are ignored, so nothing is sliced; Minecraft stretches
     * the middle and keeps the borders.
     */
    public void blitNineSliced(ResourceLocation tex, int x, int y, int w, int h, int sliceW, int sliceH, int uW, int vH, int u, int v) {
        blit(tex, x, y, w, h);
    }

    private void blit(ResourceLocation tex, int x, int y, int w, int h) {
        int[] a = at(x, y), b = at(x + w, y + h);
        String tint = color[0] == 1 && color[1] == 1 && color[2] == 1 && color[3] == 1 ? ""
                : String.format(Locale.ROOT, " tint %.2f,%.2f,%.2f,%.2f", color[0], color[1], color[2], color[3]);
        record(a, b, "blit " + tex + " " + a[0] + "," + a[1] + " " + (b[0] - a[0]) + "x" + (b[1] - a[1]) + tint);
    }

    /** InventoryScreen's entity model, as one line. */
    public void recordEntity(net.minecraft.world.entity.LivingEntity entity, int x, int y, int scale) {
        int[] a = at(x, y);
        record(a, a, "entity " + a[0] + "," + a[1] + " " + entity.m_5446_().getString() + " scale " + scale);
    }

    public void m_280480_(ItemStack stack, int x, int y) { // renderItem
        if (stack.m_41619_()) return;
        int[] a = at(x, y), b = at(x + 16, y + 16);
        record(a, b, "item " + a[0] + "," + a[1] + " " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " x" + stack.m_41613_());
    }

    /**
     * Only the count is drawn; Minecraft also draws the durability bar and the cooldown overlay
     * here.
     */
    public void m_280370_(Font font, ItemStack stack, int x, int y) { // renderItemDecorations
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        text(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFF, true);
    }

    /** The item's tooltip as Forge draws it: lines, GatherComponents, then each component below the mouse's upper right. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) { // renderTooltip
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : stack.getTooltipLines(minecraft.f_91074_, net.minecraft.world.item.TooltipFlag.NORMAL)) elements.add(Either.left(line));
        RenderTooltipEvent.GatherComponents event = new RenderTooltipEvent.GatherComponents(stack, elements);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        List<ClientTooltipComponent> parts = new ArrayList<>();
        for (Either<FormattedText, TooltipComponent> e : event.getTooltipElements())
            parts.add(e.map(t -> ClientTooltipComponent.m_169948_(t instanceof Component c ? c.m_7532_() : FormattedCharSequence.forward(t.getString(), net.minecraft.network.chat.Style.f_131099_)),
                    ClientTooltipComponent::m_169950_));
        renderTooltipInternal(font, parts, mouseX, mouseY);
    }

    private void renderTooltipInternal(Font font, List<ClientTooltipComponent> parts, int mouseX, int mouseY) {
        if (parts.isEmpty()) return;
        int w = 0, h = parts.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent c : parts) {
            w = Math.max(w, c.m_142069_(font));
            h += c.m_142103_();
        }
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w > m_280182_()) x = Math.max(mouseX - 16 - w, 4);
        if (y + h + 3 > m_280206_()) y = m_280206_() - h - 3;
        int[] a = at(x, y);
        recorded.add("tooltip " + a[0] + "," + a[1] + " " + w + "x" + h);
        int cy = y;
        for (int i = 0; i < parts.size(); i++) {
            parts.get(i).m_183452_(font, x, cy, this);
            cy += parts.get(i).m_142103_() + (i == 0 ? 2 : 0);
        }
    }
}
