// Stand-in for Minecraft's EndTag: the end marker (type id 0) of binary compounds and the type of an empty list.
package net.minecraft.nbt;

import java.io.DataOutput;

public class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() { }

    @Override public byte getId() { return TAG_END; }
    @Override public Tag m_6426_() { return this; } // copy
    @Override public void write(DataOutput out) { }
    @Override public String toString() { return "END"; }
}
