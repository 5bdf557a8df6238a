/*
 * Subclass that only re-exposes the parent's static helpers; its private constructor stops it from
 * being instantiated.
 */
package com.quavatro.ingkee.base.utils;

/**
 * The same helpers as {@link com.quavatro.ingkee.base.utils.text.StringUtils}, under the name
 * some callers import.
 */
public final class StringUtils extends com.quavatro.ingkee.base.utils.text.StringUtils {

    private StringUtils() {
    }
}
