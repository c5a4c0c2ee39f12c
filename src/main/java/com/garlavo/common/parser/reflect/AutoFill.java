package com.garlavo.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells XMLAutoFill and JSONAutoFill how to fill a field. Fields without it are filled by their
 * own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFill {

    /**
     * The element, attribute or JSON name to read; the field name when empty.
     */
    String key() default "";

    /**
     * The child element or JSON member to read the key from; the current one when empty.
     */
    String path() default "";

    /**
     * True leaves the field alone.
     */
    boolean ignore() default false;
}
