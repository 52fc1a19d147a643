/*
 * Plain concatenation in order with no separator; ("java", "moderate", "adfree") gives
 * "javamoderateadfree".
 */
package keys;

/**
 * Joins three parts into one preference key.
 */
public final class KeyGenerator {

    private KeyGenerator() {
    }

    public static String generate(String a, String b, String c) {
        return a + b + c;
    }
}
