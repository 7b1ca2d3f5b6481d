// Stand-in for Minecraft's ComponentContents: what a component itself says (literal text or a translation).
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface ComponentContents {
    void visit(Style style, BiConsumer<Style, String> out);
}
