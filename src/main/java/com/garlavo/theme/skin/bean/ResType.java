/*
 * Kinds of skin resource a Res can describe: drawable or color.
 */
package com.garlavo.theme.skin.bean;

public enum ResType {
    drawable,
    color,
}
