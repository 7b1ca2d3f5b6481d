// Stand-in for Minecraft's FormattedText: text made of styled string parts.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface FormattedText {
    // hands each non-empty part with its effective style (parent style filled in) to the consumer, in order
    void visit(Style parent, BiConsumer<Style, String> out);

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit(Style.f_131099_, (s, t) -> b.append(t));
        return b.toString();
    }
}
