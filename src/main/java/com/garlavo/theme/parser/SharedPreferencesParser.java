/*
 * Copies values between SharedPreferences and the declared fields of an object by reflection,
 * using each field name as the preference key. parse reads every key present in the file and
 * passes its value to the public setter named after the field. saveObj calls each field's public
 * getter and writes every non-null result, then commits once. Both methods look up the field or
 * return type in sMap to choose the typed preference call. An unmapped type or any reflection or
 * type failure is caught, and only that field is skipped.
 */
package com.garlavo.theme.parser;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

public class SharedPreferencesParser {

	/**
	 * Boxed and primitive forms of a type share one switch branch (1/2 boolean, 3/4 float, 5/6
	 * int, 7/8 long, 9 String); any other type has no entry.
	 */
	private static final Hashtable<Class<?>, Integer> sMap = new Hashtable<Class<?>, Integer>();

	static {
		sMap.put(Boolean.class, 1);
		sMap.put(boolean.class, 2);
		sMap.put(Float.class, 3);
		sMap.put(float.class, 4);
		sMap.put(Integer.class, 5);
		sMap.put(int.class, 6);
		sMap.put(Long.class, 7);
		sMap.put(long.class, 8);
		sMap.put(String.class, 9);
	}

	/**
	 * 将SharePreferences文件中的值，映射到SharedPrefPrsableObj模型里面
	 */
	public static <T extends SharedPrefParsableObj> T parse(SharedPreferences share, final T t) {
		if (share != null && t != null) {
			// Stays true only when no declared field name is a key in the file, in which case
			// parse returns null instead of t.
			boolean isvalid = true;
			Class<?> clazz = t.getClass();
			Field[] fields = clazz.getDeclaredFields();

			for (int i = 0, size = fields.length; i < size; i++) {
				Field field = fields[i];
				String name = field.getName();
				if (share.contains(name)) {
					// Set before the setter is looked up, so a matching key counts even if the
					// setter is missing or throws.
					isvalid = false;
					Class<?> type = field.getType();
					try {
						// getMethod finds only public methods, and the parameter type must equal
						// the field type exactly; for example, a field int size needs
						// setSize(int).
						Method method = clazz.getMethod(getSetMethodName(fields[i]), type);
						// For an unmapped type, sMap.get returns null and unboxing it throws
						// NullPointerException, which the catch below swallows.
						switch (sMap.get(type)) {
							case 1:
							case 2:
								// If the key was stored as another type, the typed getter throws
								// ClassCastException and the field keeps its current value.
								method.invoke(t, share.getBoolean(name, false));
								break;
							case 3:
							case 4:
								method.invoke(t, share.getFloat(name, 0f));
								break;
							case 5:
							case 6:
								method.invoke(t, share.getInt(name, 0));
								break;
							case 7:
							case 8:
								method.invoke(t, share.getLong(name, 0l));
								break;
							case 9:
								method.invoke(t, share.getString(name, null));
								break;
						}
					} catch (Exception e) {
					}
				}
			}

			if (isvalid) {
				return null;
			}
		} else {
			return null;
		}
		return t;
	}

	/**
	 * 将数据保存到SharedPreferences文件中
	 */
	public static <T extends SharedPrefParsableObj> void saveObj(SharedPreferences share, final T t) {
		if (share != null) {
			SharedPreferences.Editor editor = share.edit();
			// A null object wipes every key in this preferences file.
			if (t == null) {
				editor.clear();
				editor.commit();
			} else {

				Class<?> clazz = t.getClass();
				Field[] fields = clazz.getDeclaredFields();

				for (int i = 0, size = fields.length; i < size; i++) {
					Field field = fields[i];
					String name = field.getName();

					try {
						Method method = clazz.getMethod(getGetMethodName(fields[i]));
						// The switch uses the getter's return type, not the field type.
						Class<?> type = method.getReturnType();
						Object returner = method.invoke(t);
						// A null result, such as an unset String or Integer, leaves the existing
						// key unchanged.
						if (returner != null) {
							// Values round-trip through text; for example, Float 1.5 becomes "1.5"
							// and is then parsed back to 1.5f.
							String returnerStr = returner.toString();
							switch (sMap.get(type)) {
								case 1:
								case 2:
									editor.putBoolean(name, Boolean.valueOf(returnerStr));
									break;
								case 3:
								case 4:
									editor.putFloat(name, Float.valueOf(returnerStr));
									break;
								case 5:
								case 6:
									editor.putInt(name, Integer.valueOf(returnerStr));
									break;
								case 7:
								case 8:
									editor.putLong(name, Long.valueOf(returnerStr));
									break;
								case 9:
									editor.putString(name, String.valueOf(returnerStr));
									break;
							}
						}

					} catch (Exception e) {
					}
				}

				// All puts are written in one synchronous commit after the loop.
				editor.commit();
			}
		}
	}

	private static String getSetMethodName(Field field) {
		if (field != null) {
			String fieldName = field.getName();
			if (fieldName != null && fieldName.length() > 0) {
				// For example, "color" becomes "setColor"; Locale.ENGLISH keeps the case mapping
				// the same under any device locale.
				return "set" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
			}
		}
		return null;
	}

	private static String getGetMethodName(Field field) {
		if (field != null) {
			String fieldName = field.getName();
			Class<?> type = field.getType();
			if (fieldName != null && fieldName.length() > 0) {
				String capitalized = fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
				// Only primitive boolean fields use "is": boolean enabled maps to isEnabled, but
				// Boolean enabled maps to getEnabled.
				return type.equals(boolean.class) ? ("is" + capitalized) : ("get" + capitalized);
			}
		}
		return null;
	}

}
