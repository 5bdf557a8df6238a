/*
 * Null-aware checks for empty text and for string equality, for use where either side may be null.
 */
package com.quavatro.ingkee.base.utils.text;

public class StringUtils {

    protected StringUtils() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Two nulls are equal; null and "" are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
