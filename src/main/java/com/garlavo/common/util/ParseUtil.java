/*
 * Parses strings into numbers and booleans, returning a default or null instead of throwing on bad
 * input.
 */
package com.garlavo.common.util;

/**
 * The class use to parse string to Primitive Types or Reference Types
 *
 */
public class ParseUtil {

	/**
	 * Null, blank, non-numeric or out-of-range input all raise NumberFormatException inside and
	 * give intDefault; parseLong and parseByte below behave the same way.
	 */
	public static int parseInt(String intString, int intDefault) {
		int retValue = intDefault;
		try {
			retValue = Integer.parseInt(intString);
		} catch (NumberFormatException e) {
		}
		return retValue;
	}

	public static long parseLong(String intString, long longDefault) {
		long retValue = longDefault;
		try {
			retValue = Long.parseLong(intString);
		} catch (NumberFormatException e) {
		}
		return retValue;
	}
	
	public static byte parseByte(String byteString, byte byteDefault) {
		byte retValue = byteDefault;
		try {
			retValue = Byte.parseByte(byteString);
		} catch (NumberFormatException e) {
		}
		return retValue;
	}
	
	/**
	 * Numeric text is true only when above zero, so "0" and "-3" are false; any other text goes to
	 * Boolean.parseBoolean, which is true only for "true" in any case.
	 */
	public static boolean parseBoolean(String booleanString) {
		boolean retValue;
		try {
			retValue = (Integer.parseInt(booleanString) > 0);
		} catch (NumberFormatException e) {
			retValue = Boolean.parseBoolean(booleanString);
		}
		return retValue;
	}
	
	/**
	 * Three-state result: positive numbers give true and negative numbers give false, while zero,
	 * empty, null or non-numeric text give null.
	 */
	public static Boolean parseBooleanObject(String booleanString) {
		Boolean obj = null;
		if (booleanString != null && booleanString.length() != 0)
			try {
				if (Integer.parseInt(booleanString) > 0) {
					obj = true;
				} else if (Integer.parseInt(booleanString) < 0)
					obj = false;
			} catch (NumberFormatException e) {
			}

		return obj;
	}
}
