// Stand-in for Minecraft's LongArrayTag: a long array NBT value (type id 12).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike vanilla, lacks getAsLongArray and list access to LongTag elements.
 */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return new LongArrayTag(data.clone()); } // copy
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); for (long v : data) out.writeLong(v); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return b.append(']').toString();
    }
}
