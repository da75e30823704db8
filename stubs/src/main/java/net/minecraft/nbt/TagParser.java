// Stand-in for Minecraft's SNBT reader, which cannot be downloaded here.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern NUMBER = Pattern.compile("([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)([bBsSlLfFdD]?)");
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /**
     * Errors come out as IllegalArgumentException; Minecraft's parser throws
     * CommandSyntaxException.
     */
    public static CompoundTag parseTag(String text) {
        TagParser parser = new TagParser(text);
        parser.expect('{');
        CompoundTag tag = parser.readCompound();
        if (parser.peek() != 0) {
            throw parser.error("Trailing data");
        }
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text.substring(0, Math.min(pos, text.length())) + "<--[HERE]");
    }

    /** Next non-blank character, not consumed; 0 at the end. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void expect(char c) {
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private boolean skip(char c) {
        if (peek() != c) {
            return false;
        }
        pos++;
        return true;
    }

    private Tag readValue() {
        char c = peek();
        if (c == '{') {
            pos++;
            return readCompound();
        }
        if (c == '[') {
            pos++;
            return readList();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readString());
        }
        return typed(readString());
    }

    private CompoundTag readCompound() {
        CompoundTag tag = new CompoundTag();
        if (skip('}')) {
            return tag;
        }
        do {
            String key = readString();
            expect(':');
            tag.put(key, readValue());
        } while (skip(','));
        expect('}');
        return tag;
    }

    private Tag readList() {
        // Only int arrays ('I;') are read. Minecraft also reads byte ('B;') and long ('L;')
        // arrays.
        if (peek() == 'I' && pos + 1 < text.length() && text.charAt(pos + 1) == ';') {
            pos += 2;
            List<Integer> values = new ArrayList<>();
            if (!skip(']')) {
                do {
                    if (!(readValue() instanceof IntTag t)) {
                        throw error("Expected an int");
                    }
                    values.add(t.getAsInt());
                } while (skip(','));
                expect(']');
            }
            return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (skip(']')) {
            return list;
        }
        do {
            list.add(readValue());
        } while (skip(','));
        expect(']');
        return list;
    }

    /** A quoted string with its escapes, or an unquoted word of [A-Za-z0-9._+-]. */
    private String readString() {
        char quote = peek();
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            for (pos++; ; pos++) {
                if (pos >= text.length()) {
                    throw error("Unclosed string");
                }
                char c = text.charAt(pos);
                if (c == quote) {
                    pos++;
                    return out.toString();
                }
                if (c == '\\' && ++pos < text.length()) {
                    c = text.charAt(pos);
                    if (c != '\\' && c != quote) {
                        throw error("Invalid escape '\\" + c + "'");
                    }
                }
                out.append(c);
            }
        }
        while (pos < text.length() && isPlain(text.charAt(pos))) {
            out.append(text.charAt(pos++));
        }
        if (out.isEmpty()) {
            throw error("Expected a value");
        }
        return out.toString();
    }

    private static boolean isPlain(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static Tag typed(String word) {
        Matcher m = NUMBER.matcher(word);
        if (m.matches()) {
            String n = m.group(1);
            try {
                return switch (m.group(2).toLowerCase()) {
                    case "b" -> ByteTag.valueOf(Byte.parseByte(n));
                    case "s" -> ShortTag.valueOf(Short.parseShort(n));
                    case "l" -> LongTag.valueOf(Long.parseLong(n));
                    case "f" -> FloatTag.valueOf(Float.parseFloat(n));
                    case "d" -> DoubleTag.valueOf(Double.parseDouble(n));
                    default -> n.matches("[-+]?\\d+") ? IntTag.valueOf(Integer.parseInt(n)) : DoubleTag.valueOf(Double.parseDouble(n));
                };
            } catch (NumberFormatException ignored) {
                // out of range or not whole: kept as a string
            }
        }
        if (word.equals("true") || word.equals("false")) {
            return ByteTag.valueOf((byte) (word.equals("true") ? 1 : 0));
        }
        return StringTag.valueOf(word);
    }
}
