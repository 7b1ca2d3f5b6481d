// Stand-in for Minecraft's TagParser: parses SNBT text into tags with vanilla's number suffix rules.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.regex.Pattern;

public class TagParser {
    private static final String[] NAMES = {"TAG_End", "TAG_Byte", "TAG_Short", "TAG_Int", "TAG_Long", "TAG_Float", "TAG_Double",
            "TAG_Byte_Array", "TAG_String", "TAG_List", "TAG_Compound", "TAG_Int_Array", "TAG_Long_Array"};
    /**
     * Messages here are fixed English text; vanilla builds these errors from translation keys such
     * as argument.nbt.trailing.
     */
    public static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    public static final Dynamic2CommandExceptionType ERROR_INSERT_MIXED_LIST = new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage("Can't insert " + a + " into list of " + b));
    public static final Dynamic2CommandExceptionType ERROR_INSERT_MIXED_ARRAY = new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage("Can't insert " + a + " into " + b));
    public static final DynamicCommandExceptionType ERROR_INVALID_ARRAY = new DynamicCommandExceptionType(a -> new LiteralMessage("Invalid array type '" + a + "'"));
    private static final Pattern DOUBLE_NOSUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE),
            DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE),
            FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE),
            BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE),
            LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE),
            SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE),
            INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException { // parseTag
        TagParser p = new TagParser(new StringReader(text));
        CompoundTag tag = p.readStruct();
        p.reader.skipWhitespace();
        if (p.reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(p.reader);
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';' ? readArray() : readList();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) { reader.setCursor(start); throw ERROR_EXPECTED_VALUE.createWithContext(reader); }
        return type(s);
    }

    private static Tag type(String s) {
        try {
            String cut = s.substring(0, s.length() - 1);
            if (FLOAT.matcher(s).matches()) return FloatTag.valueOf(Float.parseFloat(cut));
            if (BYTE.matcher(s).matches()) return ByteTag.valueOf(Byte.parseByte(cut));
            if (LONG.matcher(s).matches()) return LongTag.valueOf(Long.parseLong(cut));
            if (SHORT.matcher(s).matches()) return ShortTag.valueOf(Short.parseShort(cut));
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(cut));
            if (DOUBLE_NOSUFFIX.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
            if ("true".equalsIgnoreCase(s)) return ByteTag.valueOf((byte) 1);
            if ("false".equalsIgnoreCase(s)) return ByteTag.valueOf((byte) 0);
        } catch (NumberFormatException ignored) { }
        return StringTag.m_129297_(s);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            reader.skipWhitespace();
            if (!reader.canRead()) throw ERROR_EXPECTED_KEY.createWithContext(reader);
            String key = reader.readString();
            if (key.isEmpty()) { reader.setCursor(start); throw ERROR_EXPECTED_KEY.createWithContext(reader); }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw ERROR_EXPECTED_KEY.createWithContext(reader);
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            int start = reader.getCursor();
            Tag tag = readValue();
            if (!list.isEmpty() && tag.getId() != list.getElementType()) {
                reader.setCursor(start);
                throw ERROR_INSERT_MIXED_LIST.createWithContext(reader, NAMES[tag.getId()], NAMES[list.getElementType()]);
            }
            list.add(tag);
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        int start = reader.getCursor();
        char c = reader.read();
        reader.read();
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        int element = c == 'B' ? Tag.TAG_BYTE : c == 'L' ? Tag.TAG_LONG : c == 'I' ? Tag.TAG_INT : -1;
        if (element < 0) { reader.setCursor(start); throw ERROR_INVALID_ARRAY.createWithContext(reader, String.valueOf(c)); }
        int arrayType = c == 'B' ? Tag.TAG_BYTE_ARRAY : c == 'L' ? Tag.TAG_LONG_ARRAY : Tag.TAG_INT_ARRAY;
        java.util.List<Number> values = new java.util.ArrayList<>();
        while (reader.peek() != ']') {
            int at = reader.getCursor();
            Tag tag = readValue();
            if (tag.getId() != element) { reader.setCursor(at); throw ERROR_INSERT_MIXED_ARRAY.createWithContext(reader, NAMES[tag.getId()], NAMES[arrayType]); }
            values.add(((NumericTag) tag).getAsNumber());
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        expect(']');
        if (c == 'B') { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); return new ByteArrayTag(a); }
        if (c == 'L') return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); return true; }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}
