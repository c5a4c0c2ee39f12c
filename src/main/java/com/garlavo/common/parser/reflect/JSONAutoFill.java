package com.garlavo.common.parser.reflect;

import com.garlavo.common.parser.exception.ParserException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills an object's fields, its superclasses' included, from a JSON object, by the same names as
 * {@link XMLAutoFill}. A path naming an array reads its first object. Scalars convert by their
 * text (a number fills a String, "true" or 1 a boolean), arrays fill arrays and objects fill
 * new instances. Fields with nothing to read are left as they are.
 */
public final class JSONAutoFill {

    private JSONAutoFill() {}

    public static void fill(Object target, JSONObject json) throws ParserException {
        for (Field field : XMLAutoFill.fields(target.getClass())) {
            final AutoFill fill = field.getAnnotation(AutoFill.class);
            JSONObject context = json;
            if (fill != null && fill.path().length() > 0) {
                final Object path = json.opt(fill.path());
                context = path instanceof JSONArray ? ((JSONArray) path).optJSONObject(0)
                        : path instanceof JSONObject ? (JSONObject) path : null;
                if (context == null) continue;
            }
            XMLAutoFill.set(target, field, convert(field.getType(), context.opt(XMLAutoFill.key(field))));
        }
    }

    private static Object convert(Class<?> type, Object value) throws ParserException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type.isArray()) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            final JSONArray array = (JSONArray) value;
            final List<Object> values = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                values.add(convert(type.getComponentType(), array.opt(i)));
            }
            return XMLAutoFill.toArray(type.getComponentType(), values);
        } else if (XMLAutoFill.isScalar(type)) {
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return null;
            }
            return XMLAutoFill.convert(type, String.valueOf(value));
        } else if (value instanceof JSONObject) {
            final Object bean = XMLAutoFill.newInstance(type);
            if (bean != null) {
                fill(bean, (JSONObject) value);
            }
            return bean;
        }
        return null;
    }
}
