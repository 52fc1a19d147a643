/*
 * Mutates the caller's builder in place, appending s1 to s4 in order with no separators, and
 * returns nothing.
 */
package strings;

/**
 * Appends four path parts to a builder; the caller reads the builder afterwards.
 */
public final class PathBuilder {

    private PathBuilder() {
    }

    public static void appendAll(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1).append(s2).append(s3).append(s4);
    }
}
