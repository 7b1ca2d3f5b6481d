// Stand-in for Minecraft's LiteralContents: fixed text.
package net.minecraft.network.chat.contents;

import java.util.function.BiConsumer;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;

public record LiteralContents(String text) implements ComponentContents {
    /**
     * Skips empty text, which Minecraft's LiteralContents still hands to the consumer.
     */
    @Override
    public void visit(Style style, BiConsumer<Style, String> out) { if (!text.isEmpty()) out.accept(style, text); }

    @Override public String toString() { return "literal{" + text + "}"; }
}
