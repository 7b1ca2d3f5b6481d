// Stand-in for Minecraft's DoubleTag: an immutable double NBT value (type id 6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /**
     * Always a new tag, while Minecraft reuses one shared instance for 0.0.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return 6; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public String toString() { return data + "d"; }
}
