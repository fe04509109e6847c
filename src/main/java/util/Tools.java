/*
 * getLong trims and parses the text, and returns 0 when parsing fails or str is null. getInt keeps
 * only the low 32 bits, so "4294967297" gives 1.
 */
package util;

/**
 * Numbers from text; text that holds no number gives 0.
 */
public class Tools {
    public static int getInt(String str) {
        return (int) getLong(str);
    }

    public static long getLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
