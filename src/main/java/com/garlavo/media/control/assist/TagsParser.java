/*
 * Reads a view's string tag, optionally unwrapping it from a prefix(...) form, and splits it into
 * semicolon-separated key=value statements. Each statement goes to a Callback, either as a plain
 * string or, for bracketed values, as an on/off array. getViewTag extracts and unwraps the tag,
 * parse trims it and hands it to the statement loop, and statements are checked and reported in
 * order until one fails. Array results are written into one static TagsValue and two static lists
 * that every call reuses, so a callback sees values that the next array parse overwrites.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

public final class TagsParser {

    /**
     * Used both as the array flavour and as the substring start: a plain "[..]" value skips one
     * character, a "^[..]" value skips two.
     */
    private static final int ARRAY_START = 1;
    private static final int ARRAY_START_REVERSED = 2;

    private static final TagsValue TEMP_TAGS_VALUE = new TagsValue();
    private static final ArrayList<String> TEMP_ON = new ArrayList<>();
    private static final ArrayList<String> TEMP_OFF = new ArrayList<>();

    private TagsParser() {
    }

    /**
     * Receives results in statement order; an onParseFailed call ends the parse of the current
     * tag, so later statements are not reported.
     */
    public interface Callback {

        /**
         * The placeholders follow the onParseFailed argument order: the value name ("token" or
         * "array"), the offending text, then the whole tag.
         */
        String FAILED_FORMAT = "Failed to parse %s '%s' in tag '%s'";

        void onDetected(View view, String key, String value);

        void onDetected(View view, String key, TagsValue value);

        void onParseFailed(String valueName, String value, String tags);
    }

    public static final class TagsValue {

        /**
         * True when the array was written as ^[...]; on and off are null, not empty arrays, when
         * no elements of that kind were given.
         */
        public boolean reverse;
        public String[] on;
        public String[] off;

        TagsValue() {
        }
    }

    public static String getViewTag(View view) {
        return getViewTag(view, null);
    }

    /**
     * Returns null when the tag is not a CharSequence, is blank, or does not match the prefix
     * form; a null or blank prefix returns the trimmed tag unchanged.
     */
    public static String getViewTag(View view, String prefix) {
        String tag = null;
        Object header = view.getTag();
        if (header instanceof CharSequence) {
            String trimmed = header.toString().trim();
            if (trimmed.length() != 0) {
                tag = wipeLabel(trimmed, prefix);
            }
        }
        return tag;
    }

    public static void parse(View view, String tag, Callback callback) {
        if (tag != null) {
            tag = tag.trim();
            if (tag.length() != 0) {
                between(view, tag, callback);
            }
        }
    }

    private static void between(View view, String tag, Callback callback) {
        // [id1="S6_E01";id2=^[sample,Online]], [abc = 1]
        TagsValue value = TEMP_TAGS_VALUE;
        final ArrayList<String> keysList = TEMP_ON;
        final ArrayList<String> keysNot = TEMP_OFF;
        // Example: "a=1; b=^[x,^y]" reports a as "1", then b with reverse true, on {"x"} and off
        // {"^y"}.
        for (String token : tag.split(";")) {
            token = token.trim();
            if (token.length() != 0) {
                // a failed statement stops parsing of the whole tag
                if (!between(view, token, tag, value, keysList, keysNot, callback)) {
                    return;
                }
            }
        }
    }

    /**
     * Exactly one '=' is allowed: "a=b=c" splits into three parts and "a=" into one, because split
     * drops trailing empty strings, so both fail.
     */
    private static boolean between(View view, String section, String tags, TagsValue value, ArrayList<String> keysList, ArrayList<String> keysNot, Callback callback) {
        String[] values = section.split("=");
        if (values.length != 2) {
            callback.onParseFailed("token", section, tags);
            return false;
        }
        String key = values[0].trim();
        String valueStr = values[1].trim();
        if (key.length() == 0 || valueStr.length() == 0) {
            callback.onParseFailed("token", section, tags);
            return false;
        }
        int arrayType = 0;
        char ch = valueStr.charAt(0);
        // A lone "^" has no second character, so ch stays '^' and the value is reported as a plain
        // string.
        if (ch == '^') {
            arrayType = ARRAY_START_REVERSED;
            if (valueStr.length() > 1) {
                ch = valueStr.charAt(1);
            }
        } else {
            arrayType = ARRAY_START;
        }
        if (ch == '[') {
            int index = valueStr.length() - 1;
            if (valueStr.charAt(index) != ']') {
                callback.onParseFailed("array", valueStr, tags);
                return false;
            }
            // A trailing comma adds no element because split drops trailing empty strings, but
            // "a,,b" or "a, " yields an empty element and fails.
            values = valueStr.substring(arrayType, index).split(",");
            keysList.clear();
            keysNot.clear();
            String temp;
            for (int i = 0; i < values.length; ++i) {
                temp = values[i].trim();
                index = temp.length();
                if (index == 0) {
                    callback.onParseFailed("array", valueStr, tags);
                    return false;
                }
                // Elements starting with '^' go to the off list with the caret kept in the stored
                // string; a bare "^" fails.
                ch = temp.charAt(0);
                boolean not = false;
                if (ch == '^') {
                    if (index == 1) {
                        callback.onParseFailed("array", valueStr, tags);
                        return false;
                    }
                    not = true;
                }
                (not ? keysNot : keysList).add(temp);
            }
            // value is the shared static instance, so these fields hold only until the next array
            // is parsed.
            value.reverse = arrayType == ARRAY_START_REVERSED;
            value.on = toArray(keysList);
            value.off = toArray(keysNot);
            callback.onDetected(view, key, value);
        } else {
            callback.onDetected(view, key, valueStr);
        }
        return true;
    }

    /**
     * Example with prefix "tags": for "tags (a=1)" last is 9 and offset 4; the space at index 4 is
     * skipped, '(' is found at index 5 and "a=1" is returned. "tags x(a=1)", "tags ()" or a tag
     * not starting with the prefix all give null.
     */
    private static String wipeLabel(final String tag, final String prefixLabel) {
        if (prefixLabel != null) {
            final String prefix = prefixLabel.trim();
            final int last = tag.length() - 1;
            final int offset = prefix.length();
            if (offset == 0) {
                return tag;
            }
            if (last - offset >= 2 && tag.charAt(last) == ')' && tag.startsWith(prefix)) {
                for (int i = offset; i < last; ++i) {
                    char ch = tag.charAt(i);
                    if (ch == ' ') {
                        continue;
                    }
                    if (ch == '(') {
                        if (last > i) {
                            String result = tag.substring(i + 1, last).trim();
                            if (result.length() != 0) {
                                return result;
                            }
                        }
                    }
                    break;
                }
            }
            return null;
        }
        return tag;
    }

    /**
     * Returns null rather than an empty array when the list is empty.
     */
    private static String[] toArray(ArrayList<String> values) {
        String[] array = null;
        int size = values.size();
        if (size != 0) {
            array = new String[size];
            for (int i = 0; i < size; ++i) {
                array[i] = values.get(i);
            }
        }
        return array;
    }

}
