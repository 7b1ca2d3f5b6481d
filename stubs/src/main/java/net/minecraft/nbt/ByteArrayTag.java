// Stand-in for Minecraft's ByteArrayTag: a byte array NBT value (type id 7).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag m_6426_() { return new ByteArrayTag(data.clone()); } // copy
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); out.write(data); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]).append('B');
        return b.append(']').toString();
    }
}
