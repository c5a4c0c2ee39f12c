/*
 * Builds extra and action names from a package prefix that initialize sets once. Before that call
 * the prefix is the text "null".
 */
package com.garlavo.common.application.extra;

/**
 * Turns an ExtraKey into the name used for extras and broadcast actions: the package name, the
 * enum that declares the key and the key's own name, so every constant gets a stable, unique name.
 */
public final class Extras {

    private static String sPackageName;

    private Extras() {}

    public static void initialize(String packageName) {
        sPackageName = packageName;
    }

    public static String key(ExtraKey key) {
        // getDeclaringClass names the enum even for constants with their own bodies, which are
        // anonymous subclasses. The name of a nested enum contains "$".
        Class<?> type = key instanceof Enum ? ((Enum<?>) key).getDeclaringClass() : key.getClass();
        return sPackageName + "." + type.getName() + "." + key.name();
    }
}
