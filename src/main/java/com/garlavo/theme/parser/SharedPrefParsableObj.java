/*
 * Empty marker interface; SharedPreferencesParser accepts only objects that implement it.
 */
package com.garlavo.theme.parser;

public interface SharedPrefParsableObj {}
