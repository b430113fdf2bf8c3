/*
 * Turns a null string into the empty string; other values pass through unchanged.
 */
package com.lorderex.app3856ei.common;

public class StringUtils {

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
