// Stand-in for Minecraft's TranslatableContents: a lang key resolved through Language, with %s / %n$s arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) { this.key = key; this.args = args; }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public void visit(Style style, BiConsumer<Style, String> out) {
        String format = Language.getInstance().getOrDefault(key);
        java.util.List<Runnable> parts = new java.util.ArrayList<>();
        Matcher m = FORMAT.matcher(format);
        int pos = 0, next = 0;
        while (m.find(pos)) {
            String text = format.substring(pos, m.start());
            if (!text.isEmpty()) parts.add(() -> out.accept(style, text));
            String type = m.group(2);
            if ("%".equals(type) && "%%".equals(m.group())) parts.add(() -> out.accept(style, "%"));
            else {
                // Accepts %d as well as %s, while Minecraft's TranslatableContents accepts only %s
                // and shows the bare key for any other type.
                if (!"s".equals(type) && !"d".equals(type)) { out.accept(style, key); return; }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) { out.accept(style, key); return; }
                Object arg = args[index];
                if (arg instanceof Component c) parts.add(() -> c.visit(style, out));
                else { String s = String.valueOf(arg); parts.add(() -> out.accept(style, s)); }
            }
            pos = m.end();
        }
        String tail = format.substring(pos);
        if (!tail.isEmpty()) parts.add(() -> out.accept(style, tail));
        parts.forEach(Runnable::run);
    }

    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args); }
    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
