/*
 * Tells whether a string is null or empty, treating both as missing.
 */
package com.callalin.core.util;

public class NXStringUtil {
    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }
}
