/*
 * Builds JSON text step by step into one StringBuilder. A stack records which arrays and objects
 * are open, and currentType mirrors the top of that stack. Each write checks lastOp to decide
 * whether a comma is needed and whether a value is allowed, then updates it: begin resets it to
 * none, key sets it to key, and values and end set it to value. Pretty printing adds newlines and
 * two spaces of indent per open level. build closes whatever is still open, and mark/reset save
 * and restore the buffer, stack, indent and lastOp together.
 */
package com.rb.util.core;

import com.rb.util.system.SharedProps;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public final class JSONBuilder {

    /**
     * Container kinds with their brackets; the constructor always opens one of them as the root.
     */
    public static enum Type {
        ARRAY('[', ']'), OBJECT('{', '}');

        final char begin, end;

        private Type(char begin, char end) {
            this.begin = begin;
            this.end = end;
        }
    }

    /**
     * Chooses which side of a pair is escaped: bit 0 covers the key and bit 1 the value, so BOTH
     * (3) escapes both and NONE (0) neither.
     */
    public static enum Enc {
        NONE((byte) 0), KEY((byte) 1), VALUE((byte) 2), BOTH((byte) 3);

        final byte bits;

        private Enc(byte bits) {
            this.bits = bits;
        }
    }

    public static final boolean PRETTY_PRINT_DEFAULT = initPrettyPrint();

    public static final int BUFF_SIZE_DEFAULT = 512;
    public static final Type BEGIN_TYPE_DEFAULT = Type.OBJECT;
    private static final int MAX_STACK_DEPTH = 16;
    /**
     * Sliced with append(PADDING, 0, paddingLen); paddingLen peaks at 2 × MAX_STACK_DEPTH = 32, so
     * the slice always fits.
     */
    private static final char[] PADDING = new char[32]; // allows for 16 levels

    private static final char PAIR_SEP_CHAR = ':', BACKSLASH_CHAR = '\\', QUOTE_CHAR = '\"', SLASH_CHAR = '/',
            LT_CHAR = '<', BACK_SP_CHAR = '\b', HT_CHAR = '\t', LF_CHAR = '\n', CR_CHAR = '\r', FF_CHAR = '\f',
            SP_CHAR = ' ', COMMA_CHAR = ',';

    private static final char[] BACK_SP_ESC = "\\b".toCharArray(), HT_ESC = "\\t".toCharArray(),
            LF_ESC = "\\n".toCharArray(), CR_ESC = "\\r".toCharArray(), FF_ESC = "\\f".toCharArray(),
            UC_ESC = "\\u".toCharArray();

    static {
        Arrays.fill(PADDING, SP_CHAR);
    }

    /**
     * lastOp states: OP_NONE right after an opening bracket, OP_KEY after a key that still awaits
     * its value, and OP_VAL after a value or a closed container, which makes the next sibling
     * start with a comma.
     */
    private static final byte OP_NONE = 0, OP_KEY = 1, OP_VAL = 2;

    private final StringBuilder buff;
    private final boolean prettyPrint;
    private Deque<Type> stack;
    private Type currentType;
    private int paddingLen;
    private byte lastOp;

    /**
     * Snapshot taken by mark() and consumed by reset(); -1 in mark means no snapshot is held.
     */
    private int mark = -1;
    private Deque<Type> markStack;
    private int markPaddingLen = -1;
    private byte markLastOp = -1;

    /**
     * Opens the root container at once, so a new builder already holds "{" or "[".
     */
    private JSONBuilder(int size, boolean prettyPrint, Type beginType) {
        this.stack = new ArrayDeque<Type>(MAX_STACK_DEPTH);
        buff = new StringBuilder(size);
        this.prettyPrint = prettyPrint;
        lastOp(OP_NONE);
        begin(beginType);
    }

    public JSONBuilder begin(Type type) {
        int stackSize = stack.size();
        // Sixteen open levels, root included, is the limit; a further begin throws before anything
        // is written.
        if (stackSize == MAX_STACK_DEPTH) {
            throw new IllegalStateException("JSON object graph depth exceeded.");
        }
        // Read before the push, so an object that opens as an array element can be recognised and
        // indented.
        Type prev = stack.peek();
        currType(type);
        stack.push(type);
        // A preceding value or closed container makes this one a sibling, so it needs a comma.
        if (lastOpIs(OP_VAL)) {
            buff.append(COMMA_CHAR);
        }
        if (prettyPrint) {
            if (lastOpIs(OP_VAL)) {
                buff.append(LF_CHAR).append(PADDING, 0, paddingLen);
            } else if (prev == Type.ARRAY && currTypeIs(Type.OBJECT)) {
                buff.append(PADDING, 0, paddingLen);
            }
        }
        buff.append(type.begin);
        if (prettyPrint) {
            // Two spaces per open level: opening the second level (stackSize 1) sets paddingLen to
            // 4.
            paddingLen = ((stackSize + 1) << 1);
            buff.append(LF_CHAR);
        }
        lastOp(OP_NONE);

        return this;
    }

    public JSONBuilder end() {
        Type type = stack.pop();
        // An object closed right after a key gives that key an empty string "" as its value,
        // keeping the text well-formed; currentType still names the popped container at this
        // point.
        if (currTypeIs(Type.OBJECT) && lastOpIs(OP_KEY)) {
            value(null, true);

        }
        // The closing bracket goes on its own line, indented to the remaining depth.
        if (prettyPrint) {
            buff.append(LF_CHAR);
            paddingLen = stack.size() << 1;
            if (paddingLen > 0) {
                buff.append(PADDING, 0, paddingLen);
            }
        }
        buff.append(type.end);

        // A closed container counts as a value, so its next sibling is preceded by a comma.
        lastOp(OP_VAL);

        currType(stack.peek());

        return this;
    }

    public JSONBuilder key(String key) {
        return key(key, true);
    }

    /**
     * Rejects a null key and any call outside an object; two keys in a row give the first one an
     * empty string "" as its value.
     */
    public JSONBuilder key(String key, boolean escape) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null.");
        }
        if (!currTypeIs(Type.OBJECT)) {
            throw new IllegalStateException(String.format("Illegal call to key() for current state: %s", currentType));
        }
        if (lastOpIs(OP_KEY)) {
            value(null, true);
        }
        if (lastOpIs(OP_VAL)) {
            buff.append(COMMA_CHAR);
            if (prettyPrint) {
                buff.append(LF_CHAR);
            }
        }
        lastOp(OP_KEY);

        if (prettyPrint) {
            buff.append(PADDING, 0, paddingLen);
        }
        quoteAndEscape(key, escape, true);
        buff.append(PAIR_SEP_CHAR);

        if (prettyPrint) {
            buff.append(SP_CHAR);
        }

        return this;
    }

    public JSONBuilder pair(String key, String value) {
        return pair(key, value, Enc.BOTH);
    }

    public JSONBuilder pair(String key, long value) {
        return pair(key, value, Enc.BOTH);
    }

    public JSONBuilder pair(String key, double value) {
        return pair(key, value, Enc.BOTH);
    }

    public JSONBuilder pair(String key, boolean value) {
        return pair(key, value, Enc.BOTH);
    }

    /**
     * For example, Enc.KEY (bits 1) escapes the key but places the value inside quotes unescaped.
     */
    public JSONBuilder pair(String key, String value, Enc enc) {
        return key(key, encKey(enc.bits)).value(value, encValue(enc.bits));
    }

    /**
     * Numbers and booleans are never quoted or escaped, so only the key bit of enc matters here.
     */
    public JSONBuilder pair(String key, long value, Enc enc) {
        return key(key, encKey(enc.bits)).value(value);
    }

    public JSONBuilder pair(String key, double value, Enc enc) {
        return key(key, encKey(enc.bits)).value(value);
    }

    public JSONBuilder pair(String key, boolean value, Enc enc) {
        return key(key, encKey(enc.bits)).value(value);
    }

    /**
     * Wrapped in begin(ARRAY)/end(), so the whole array counts as one value when commas are
     * placed.
     */
    public JSONBuilder value(String[] array) {
        begin(Type.ARRAY);
        for (String str : array) {
            value(str, true);
        }
        end();
        return this;
    }

    public JSONBuilder value(long[] array) {
        begin(Type.ARRAY);
        for (long l : array) {
            value(l);
        }
        end();
        return this;
    }

    public JSONBuilder value(double[] array) {
        begin(Type.ARRAY);
        for (double d : array) {
            value(d);
        }
        end();
        return this;
    }

    public JSONBuilder value(boolean[] array) {
        begin(Type.ARRAY);
        for (boolean b : array) {
            value(b);
        }
        end();
        return this;
    }

    public JSONBuilder value(String value) {
        return value(value, true);
    }

    public JSONBuilder value(String value, boolean escape) {
        return value(value, escape, true);
    }

    public JSONBuilder value(long value) {
        return value(Long.toString(value), false, false);
    }

    public JSONBuilder value(double value) {
        // JSON has no literal for NaN or infinity, so these become an unquoted null.
        value(Double.isNaN(value) || Double.isInfinite(value) ? "null" : Double.toString(value), false, false);
        return this;
    }

    public JSONBuilder value(boolean value) {
        value(Boolean.toString(value), false, false);
        return this;
    }

	/**
	 * Appends the text as it stands, with no quotes or escaping, so it must already be valid JSON;
	 * null or empty input still produces "".
	 */
	public JSONBuilder insertJSONAsValue(String json) {
		return value(json, false, false);
	}
    

    /**
     * Only one mark is kept, and a second call replaces it. The stack is copied, so later pushes
     * and pops do not change the snapshot.
     */
    public void mark() {
        mark = buff.length();
        markStack = new ArrayDeque<JSONBuilder.Type>(stack);
        markLastOp = lastOp;
        markPaddingLen = paddingLen;
    }

    /**
     * Cuts the buffer back to the mark and restores nesting, current type, last op and indent.
     * The mark is then cleared, so a second reset does nothing.
     */
    public void reset() {
        if (mark != -1) {
            buff.setLength(mark);
            stack = markStack;
            currType(stack.peek());
            lastOp = markLastOp;
            paddingLen = markPaddingLen;

            mark = -1;
            markStack = null;
            markLastOp = -1;
            markPaddingLen = -1;
        }
    }

    /**
     * Closes every open container, innermost first, then returns the text; since the stack is then
     * empty, a second call returns the same string.
     */
    public String build() {
        if (!stack.isEmpty()) {
            do {
                end();
            } while (!stack.isEmpty());
        }
        return buff.toString();
    }

    public static JSONBuilder builder() {
        return builder(BUFF_SIZE_DEFAULT, PRETTY_PRINT_DEFAULT, BEGIN_TYPE_DEFAULT);
    }

    public static JSONBuilder builder(int size) {
        return builder(size, PRETTY_PRINT_DEFAULT, BEGIN_TYPE_DEFAULT);
    }

    public static JSONBuilder builder(boolean prettyPrint) {
        return builder(BUFF_SIZE_DEFAULT, prettyPrint, BEGIN_TYPE_DEFAULT);
    }

    public static JSONBuilder builder(Type beginType) {
        return builder(BUFF_SIZE_DEFAULT, PRETTY_PRINT_DEFAULT, beginType);
    }

    public static JSONBuilder builder(int size, boolean prettyPrint, Type beginType) {
        // Sizes below the 512-character default are rejected with IllegalArgumentException.
        if (size < BUFF_SIZE_DEFAULT) {
            throw new IllegalArgumentException(String.format("Specified size, %s,  is smaller than the required minimum, %s",size,BUFF_SIZE_DEFAULT));
        }
        return new JSONBuilder(size, prettyPrint, beginType);
    }

    private boolean currTypeIs(Type type) {
        return currentType == type;
    }

    private boolean lastOpIs(byte op) {
        return lastOp == op;
    }

    private void lastOp(byte lastOp) {
        this.lastOp = lastOp;
    }

    private void currType(Type currentType) {
        this.currentType = currentType;
    }

    /**
     * Shared writer for every value. Inside an object a key must come first; inside an array, or
     * once the root is closed and currentType is null, no key is needed. Only array elements are
     * indented, because an object value follows its key on the same line.
     */
    private JSONBuilder value(String value, boolean escape, boolean quote) {
        if (currTypeIs(Type.OBJECT) && !lastOpIs(OP_KEY)) {
            throw new IllegalStateException("Illegal call to value() without specifying a key first");
        }
        if (lastOpIs(OP_VAL)) {
            buff.append(COMMA_CHAR);
            if (prettyPrint) {
                buff.append(LF_CHAR);
            }
        }
        lastOp(OP_VAL);

        if (prettyPrint && currTypeIs(Type.ARRAY)) {
            buff.append(PADDING, 0, paddingLen);
        }
        quoteAndEscape(value, escape, quote);

        return this;
    }

    /**
     * Null or empty input is written as "" whatever the flags say. With quote false the text is
     * appended raw; with escape false it is quoted but not escaped.
     */
    public void quoteAndEscape(String string, boolean escape, boolean quote) {
        if (string == null || string.isEmpty()) {
            buff.append("\"\"");
            return;
        }
        if (!quote) {
            buff.append(string);
            return;
        }

        int len = string.length(), i;
        char prevChar = 0, ch = 0;
        String hhhh;
        buff.append(QUOTE_CHAR);

        if (escape) {
            for (i = 0; i < len; i += 1) {
                prevChar = ch;
                ch = string.charAt(i);
                switch (ch) {
                    case '"':
                    case '\\':
                        buff.append(BACKSLASH_CHAR).append(ch);
                        break;
                    // A slash is escaped only after '<', so "</" becomes "<\/" while other slashes
                    // stay as they are.
                    case '/':
                        if (prevChar == LT_CHAR) {
                            buff.append(BACKSLASH_CHAR);
                        }
                        buff.append(ch);
                        break;
                    case BACK_SP_CHAR:
                        buff.append(BACK_SP_ESC);
                        break;
                    case HT_CHAR:
                        buff.append(HT_ESC);
                        break;
                    case LF_CHAR:
                        buff.append(LF_ESC);
                        break;
                    case CR_CHAR:
                        buff.append(CR_ESC);
                        break;
                    case FF_CHAR:
                        buff.append(FF_ESC);
                        break;
                    default:
                        if (ch < SP_CHAR || (ch >= 0x80 && ch < 0xA0)
                                || (ch >= 0x2000 && ch < 0x2100)) {
                            buff.append(UC_ESC);
                            hhhh = Integer.toHexString(ch);
                            buff.append(ZEROS, 0, ZEROS_LEN - hhhh.length())
                                    .append(hhhh);
                        } else {
                            buff.append(ch);
                        }
                }
            }
        } else {
            buff.append(string);
        }

        buff.append(QUOTE_CHAR);
    }

    private static final String ZEROS = "0000";
    private static final int ZEROS_LEN = ZEROS.length();

    private static boolean isFlagSet(byte bits, int index) {
        return ((bits & (1 << index)) != 0);
    }

    private static boolean encKey(byte bits) {
        return isFlagSet(bits, 0);
    }

    private static boolean encValue(byte bits) {
        return isFlagSet(bits, 1);
    }

    /**
     * Any exception from SharedProps turns pretty printing off instead of failing class
     * initialization.
     */
    private static boolean initPrettyPrint() {

        try {
            return SharedProps.showDebugInfo();
        } catch (Exception e) {
            return false;
        }
    }
}
