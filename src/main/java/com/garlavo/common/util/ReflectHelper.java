/*
 * Loads classes by fully qualified name to test for or create support-library Fragments, reporting
 * any failure as IllegalStateException.
 */
package com.garlavo.common.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ReflectHelper {

    private ReflectHelper() {
    }

    /**
     * Throws instead of returning false when the class cannot be loaded.
     */
    public static boolean isFragment(String fragmentName) {
        Class<?> cls = null;
        try {
            cls = Class.forName(fragmentName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        return Fragment.class.isAssignableFrom(cls);
    }

    /**
     * The class needs an accessible no-argument constructor for newInstance. Arguments are
     * attached only when not null, before the fragment is returned, and a non-Fragment class is
     * rejected.
     */
    public static Fragment createFragment(String fragmentName, Bundle arguments) {
        Class<?> cls = null;

        try {
            cls = Class.forName(fragmentName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        if (Fragment.class.isAssignableFrom(cls)) {
            Fragment fragment = null;

            try {
                fragment = (Fragment) cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Failed to create Fragment.", e);
            }

            if (arguments != null) {
                fragment.setArguments(arguments);
            }

            return fragment;
        } else
            throw new IllegalStateException("Class is not a Fragment: " + fragmentName);
    }
}
