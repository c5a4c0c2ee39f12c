/*
 * Builds a JSON-like text form of any subclass bean by reflection. toString asks getAllFields for
 * the declared fields of each class, from the runtime class up to but not including Object, with
 * serialVersionUID dropped. buildOutPutStr writes each field as "name" : value, and objToString
 * formats the value. Arrays are formatted element by element inside brackets. Numbers and objects
 * outside java.lang are written bare, other java.lang values are quoted, and null becomes the word
 * null through string concatenation.
 */
package com.garlavo.android.adobepass.bean;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdobePassBeanBase implements Serializable {

	private static final long serialVersionUID = -8924463581937267183L;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// Fields come grouped one array per class, subclass first; the null branch is reached only
		// for a null class, which getClass never returns.
		List<Field[]> fieldArrayList = getAllFields(getClass());
		if (fieldArrayList == null) {
			return super.toString();
		}

		String tempStr = null;
		boolean condition1 = false;
		boolean condition2 = false;
		int size = fieldArrayList.size();
		for (int i = 0; i < size; i++) {
			Field[] fields = fieldArrayList.get(i);
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				// Makes private fields readable; any exception from get is swallowed, so that
				// field is simply left out of the output.
				field.setAccessible(true);
				try {
					tempStr = buildOutPutStr(field.getName(), field.get(this));
					if (tempStr != null && tempStr.trim().length() > 0) {
						// The comma is left off only after the last field of the last group.
						condition1 = (j == fields.length - 1);
						condition2 = (i == (fieldArrayList.size() - 1));
						sb.append(tempStr + (condition1 && condition2 ? "" : ","));
					}
				} catch (Exception e) {
				}
			}
		}
		sb.append("}");
		return sb.toString();
	}

	private String buildOutPutStr(String name, Object value) {
		StringBuilder sb = new StringBuilder();
		if (name != null && !check(name)) {
			sb.append("\"" + name + "\" : " + objToString(value));
		}
		return sb.toString();
	}

	private List<Field[]> getAllFields(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}

		List<Field[]> fieldArrayList = new ArrayList<Field[]>();
		Field[] tempFields = null;
		// Example for NLMvpd: the first group holds NLMvpd's own fields. AdobePassBeanBase's only
		// field, serialVersionUID, is filtered out, so its group is empty and never added.
		while (clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();
			int size = fields.length;
			int num = 0;
			int i = 0;
			for (i = 0; i < fields.length; i++) {
				// This first pass counts the surviving fields so the filtered array can be sized
				// exactly; the copy below runs only when something was removed.
				if (fields[i] == null || check(fields[i].getName())) {
					size--;
				}
			}
			if (size != fields.length) {
				tempFields = new Field[size];
				for (i = 0; i < fields.length && num < size; i++) {
					if (fields[i] != null && !check(fields[i].getName())) {
						tempFields[num++] = fields[i];
					}
				}
				fields = tempFields;
			}

			if (fields != null && fields.length > 0) {
				fieldArrayList.add(fields);
			}
			clazz = clazz.getSuperclass();
		}

		return fieldArrayList;
	}

	private boolean check(String name) {
		return (name == null || "serialVersionUID".equalsIgnoreCase(name));
	}

	private String objToString(Object value) {
		if (value == null) {
			return null;
		} else if (value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			int size = Array.getLength(value);
			for (int i = 0; i < size; i++) {
				sb.append(objToString(Array.get(value, i)) + (i == size - 1 ? "" : ","));
			}
			sb.append("]");
			return sb.toString();
		} else if (!isBasicType(value) || isNumberType(value)) {
			return "" + value;
		} else {
			return "\"" + value + "\"";
		}
	}

	private boolean isNumberType(Object value) {
		return (value instanceof Number);
	}

	private boolean isBasicType(Object value) {
		return isInPackage(value, "java.lang");
	}

	private boolean isInPackage(Object obj, String packageName) {
		if (obj == null) {
			return false;
		}

		Package p = obj.getClass().getPackage();
		if (p == null) {
			return false;
		}

		String objPackageName = p.getName();
		if (objPackageName == null) {
			return false;
		}

		// This is a prefix match, so subpackages such as java.lang.reflect also count as basic.
		return objPackageName.startsWith(packageName);
	}

}
