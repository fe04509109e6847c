/*
 * Text helpers on one medium system font, whose height and CJK character width are fixed once when
 * the class loads. split and autoWrapString share one splitter and differ only in keeping a
 * trailing empty piece. cutString measures prefixes with the same font.
 */
package util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers on the game's one font.
 */
public class StringUtils {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Font height. */
    public static final int FH = font.getHeight();
    /** Width of one CJK character. */
    public static final int CFW = font.charWidth('\u554a');
    /** The line break in texts. */
    public static final String strret = "\n";

    public static int getFontWidth(String str) {
        return font.stringWidth(str);
    }

    /**
     * Splits str at every sep. A trailing empty piece is dropped, so "a,b," gives {"a", "b"}.
     */
    public static String[] split(String str, String sep) {
        return pieces(str, sep, false);
    }

    public static String replaceAll(String str, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int index;
        while ((index = str.indexOf(from, start)) != -1) {
            sb.append(str.substring(start, index)).append(to);
            // The search resumes after the inserted text, so a replacement that contains from is
            // not replaced again; for example, "aa" with "a" to "ab" gives "abab".
            start = index + from.length();
        }
        return sb.append(str.substring(start)).toString();
    }

    /**
     * Splits str at every strret, keeping empty pieces, so each piece but the last ends a row.
     */
    public static String[] autoWrapString(String str) {
        return pieces(str, strret, true);
    }

    private static String[] pieces(String str, String sep, boolean keepLast) {
        Vector v = new Vector(4, 4);
        int start = 0;
        int index;
        while ((index = str.indexOf(sep, start)) != -1) {
            v.addElement(str.substring(start, index));
            start = index + sep.length();
        }
        // With keepLast the empty tail stays: "a\n" gives {"a", ""} here but {"a"} through split.
        // An empty str gives one empty piece with keepLast and none without.
        if (keepLast || start < str.length()) {
            v.addElement(str.substring(start));
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * The longest prefix of str no wider than width. Every caller passes flag false, and it
     * changes nothing.
     */
    public static String cutString(String str, int width, boolean flag) {
        int end = 0;
        // Each check measures the prefix from the start, one more character at a time, and stops
        // before the first character that would pass width; a width narrower than the first
        // character gives an empty string.
        while (end < str.length() && font.substringWidth(str, 0, end + 1) <= width) {
            end++;
        }
        return str.substring(0, end);
    }
}
