package com.garlavo.common.parser.reflect;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.common.util.ParseUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills an object's fields, its superclasses' included, from an XML element. A field named key
 * (see {@link AutoFill}) takes: for a String, number or boolean, the trimmed text of the first
 * child element named key, else the attribute key; for an array, every child element named key;
 * for any other class, a new instance filled from the first child element named key. Fields
 * with nothing to read are left as they are.
 */
public final class XMLAutoFill {

    private XMLAutoFill() {}

    public static void fill(Object target, Element element) throws ParserException {
        for (Field field : fields(target.getClass())) {
            final AutoFill fill = field.getAnnotation(AutoFill.class);
            Element context = element;
            if (fill != null && fill.path().length() > 0) {
                context = (Element) DOMUtil.getChildNode(element, fill.path());
                if (context == null) continue;
            }
            set(target, field, read(field.getType(), context, key(field)));
        }
    }

    private static Object read(Class<?> type, Element context, String key) throws ParserException {
        if (type.isArray()) {
            final List<Object> values = new ArrayList<>();
            for (Node node = context.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE && key.equals(node.getNodeName())) {
                    values.add(convert(type.getComponentType(), (Element) node));
                }
            }
            return values.isEmpty() ? null : toArray(type.getComponentType(), values);
        }
        final Element child = (Element) DOMUtil.getChildNode(context, key);
        if (isScalar(type)) {
            if (child != null) {
                return convert(type, child.getTextContent().trim());
            }
            return context.hasAttribute(key) ? convert(type, context.getAttribute(key).trim()) : null;
        }
        return child == null ? null : convert(type, child);
    }

    private static Object convert(Class<?> type, Element element) throws ParserException {
        if (isScalar(type)) {
            return convert(type, element.getTextContent().trim());
        }
        final Object bean = newInstance(type);
        if (bean != null) {
            fill(bean, element);
        }
        return bean;
    }

    /**
     * Every instance field of the class and its superclasses, except synthetic and ignored ones.
     */
    static List<Field> fields(Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                final AutoFill fill = field.getAnnotation(AutoFill.class);
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || (fill != null && fill.ignore())) continue;
                fields.add(field);
            }
        }
        return fields;
    }

    static String key(Field field) {
        final AutoFill fill = field.getAnnotation(AutoFill.class);
        return fill != null && fill.key().length() > 0 ? fill.key() : field.getName();
    }

    static boolean isScalar(Class<?> type) {
        return type == String.class || type == Integer.class || type == int.class || type == Long.class
                || type == long.class || type == Boolean.class || type == boolean.class;
    }

    /**
     * The text as the scalar type, or null when it is not a number the type takes.
     */
    static Object convert(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        } else if (type == Boolean.class || type == boolean.class) {
            return ParseUtil.parseBoolean(text);
        }
        try {
            if (type == Integer.class || type == int.class) {
                return Integer.valueOf(text);
            }
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A new instance through the no-arg constructor, or null for a type that has none or that is
     * not an app class (interfaces, collections).
     */
    static Object newInstance(Class<?> type) throws ParserException {
        if (type.isInterface() || type.isPrimitive() || Modifier.isAbstract(type.getModifiers())
                || type.getClassLoader() == null) {
            return null;
        }
        try {
            final Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new ParserException(e);
        }
    }

    static Object toArray(Class<?> componentType, List<Object> values) {
        final Object array = Array.newInstance(componentType, values.size());
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                Array.set(array, i, values.get(i));
            }
        }
        return array;
    }

    static void set(Object target, Field field, Object value) throws ParserException {
        if (value == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new ParserException(e);
        }
    }
}
