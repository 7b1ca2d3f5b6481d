// Stand-in for Minecraft's CompoundTag: a keyed NBT map (type id 10); getters give vanilla defaults for missing keys.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.*;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    private CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    public Set<String> m_128431_() { return tags.keySet(); } // getAllKeys
    public int size() { return tags.size(); }
    public boolean m_128456_() { return tags.isEmpty(); } // isEmpty
    public Tag m_128423_(String key) { return tags.get(key); } // get
    /**
     * A null value throws NullPointerException here, while Minecraft throws
     * IllegalArgumentException with this same message.
     */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, Objects.requireNonNull(value, "Invalid null NBT value with key " + key)); } // put
    public void m_128473_(String key) { tags.remove(key); } // remove
    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains

    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.getId(); }

    public boolean m_128425_(String key, int type) { // contains(key, type); 99 = any number
        int t = getTagType(key);
        return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
    }

    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void m_128379_(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); } // putBoolean
    public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); } // putInt
    public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); } // putLong
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); } // putFloat
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); } // putDouble
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); } // putString
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }

    public void m_128362_(String key, UUID id) { // putUUID: 4 ints as vanilla
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; } // hasUUID

    public UUID m_128342_(String key) { // getUUID
        if (!(tags.get(key) instanceof IntArrayTag a) || a.getAsIntArray().length != 4)
            throw new IllegalArgumentException("Could not read UUID from tag " + key);
        int[] i = a.getAsIntArray();
        return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
    }

    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }
    public boolean m_128471_(String key) { return getByte(key) != 0; } // getBoolean
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); } // getInt
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.getAsLong(); } // getLong
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0F : n.getAsFloat(); } // getFloat
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0D : n.getAsDouble(); } // getDouble
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; } // getString

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); } // getCompound (detached when missing)

    public ListTag m_128437_(String key, int type) { // getList: empty when missing or of another element type
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() { // copy (deep)
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        for (String k : keys) {
            if (b.length() > 1) b.append(',');
            b.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quoteAndEscape(k)).append(':').append(tags.get(k));
        }
        return b.append('}').toString();
    }
}
