/*
 * Lets enum constants name extras through Enum's own name method.
 */
package com.garlavo.common.application.extra;

/**
 * Marks the enums whose constants name Intent and Bundle extras and broadcast actions.
 *
 * @see Extras#key(ExtraKey)
 */
public interface ExtraKey {

    String name();
}
