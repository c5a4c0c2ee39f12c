package com.garlavo.media.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Conversions for the text the native player hands over.
 */
public final class Util {

    private Util() {
    }

    /**
     * The first len bytes as UTF-8 text.
     */
    public static String byteArray2String(byte[] buf, int len) {
        return new String(buf, 0, len, StandardCharsets.UTF_8);
    }

    /**
     * The first len chars, up to the first NUL if there is one; empty for null data.
     */
    public static String charArray2String(char[] data, int len) {
        if (data == null) {
            return "";
        }
        int end = 0;
        while (end < len && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end);
    }

    /**
     * The decimal number in s, or 0 when s is not one.
     */
    public static int String2int(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits s into entries on entrySepRegex and each entry into key and value at its first kvSep;
     * an entry without kvSep is a key with an empty value, and empty entries are skipped.
     */
    public static ArrayList<DataType.KeyValue> splitKeyValues(String s, String entrySepRegex, String kvSep) {
        ArrayList<DataType.KeyValue> result = new ArrayList<DataType.KeyValue>();
        if (s == null) {
            return result;
        }
        for (String entry : s.split(entrySepRegex)) {
            if (entry.length() == 0) {
                continue;
            }
            int pos = entry.indexOf(kvSep);
            if (pos < 0) {
                result.add(new DataType.KeyValue(entry, ""));
            } else {
                result.add(new DataType.KeyValue(entry.substring(0, pos), entry.substring(pos + kvSep.length())));
            }
        }
        return result;
    }
}
