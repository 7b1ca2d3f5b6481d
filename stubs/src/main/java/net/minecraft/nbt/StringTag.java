// Stand-in for Minecraft's StringTag: an NBT string (type id 8), quoted and escaped in SNBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /**
     * Accepts null, unlike vanilla, whose constructor rejects a null string with an exception.
     */
    public static StringTag m_129297_(String data) { return new StringTag(data); } // valueOf

    public static String quoteAndEscape(String s) {
        StringBuilder b = new StringBuilder(" ");
        char quote = 0;
        for (char c : s.toCharArray()) {
            if (c == '\\') b.append('\\');
            else if (c == '"' || c == '\'') { if (quote == 0) quote = c == '"' ? '\'' : '"'; if (quote == c) b.append('\\'); }
            b.append(c);
        }
        if (quote == 0) quote = '"';
        b.setCharAt(0, quote);
        return b.append(quote).toString();
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; } // copy
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public String getAsString() { return data; }
    @Override public String toString() { return quoteAndEscape(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
