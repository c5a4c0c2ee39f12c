/*
 * Constants naming the Android resource XML namespace and four attribute names: textColor, text,
 * background and src.
 */
package com.garlavo.theme;

public class S {
    /** android命名空间 */
    public static final String S_ANDROID_NAMESPACE              = "http://schemas.android.com/apk/res/android";

    /** android:attr命名 */
    public static final class ATTR
    {
        /**
         * Names are bare, without the android: prefix, so they pair with S_ANDROID_NAMESPACE.
         */
        public static final String TEXTCOLOR                        = "textColor";
        public static final String TEXT                             = "text";
        public static final String BACKGROUND                       = "background";
        public static final String SRC                              = "src";
    }
}
