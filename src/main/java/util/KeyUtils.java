/*
 * No separator is added: "java" and "approved" give "javaapproved".
 */
package util;

/**
 * Joins two parts into one preference key or URL.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    public static String buildKey(String a, String b) {
        return a + b;
    }
}
