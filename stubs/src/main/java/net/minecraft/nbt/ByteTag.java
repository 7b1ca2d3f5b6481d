// Stand-in for Minecraft's ByteTag: an immutable byte NBT value (type id 1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * A new tag each call, while Minecraft hands out one cached instance per byte value.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return 1; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public String toString() { return data + "b"; }
}
