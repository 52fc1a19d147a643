/*
 * Appends to the caller's builder, so the builder keeps the change and the result includes any
 * text it held before.
 */
package strings;

/**
 * Appends two strings to a builder and returns the whole text.
 */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
