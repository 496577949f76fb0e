package utils;

import java.util.Locale;

/**
 * Class with methods to do wildcard matching amongst strings
 */

public final class WildcardUtils {

    /**
     * Compare two strings (pattern, text) where pattern may contain wildcards '?' and '*', case insensitive
     *
     * @param pattern search string
     * @param text    string to check
     * @return true if text matches pattern
     */
    public static boolean wildcardMatch(String pattern, String text) {
        return wildcardMatch(pattern, text, false);
    }

    /**
     * Compare two strings (pattern, text) where pattern may contain wildcards '?' and '*' optionally case insensitive
     *
     * @param pattern   search string
     * @param text      string to check
     * @param sensitive true for a case sensitive comparison
     * @return true if text matches pattern
     */

    public static boolean wildcardMatch(String pattern, String text, boolean sensitive) {

        String lowerPattern;
        String lowerText;

        if (sensitive) {
            lowerPattern = pattern;
            lowerText = text;
        } else {
            // Locale.ROOT, so the default locale's casing rules do not change the result.
            lowerPattern = pattern.toLowerCase(Locale.ROOT);
            lowerText = text.toLowerCase(Locale.ROOT);
        }

        int pattern_length = lowerPattern.length();
        int text_length = lowerText.length();

        int i1 = 0;
        int i2 = 0;
        char ch, ach = 0;

        // Only a bare "*" matches empty text. Otherwise reading past the end of either string
        // throws, and that is reported as no match.
        if (lowerPattern.equals("*")) {
            return true;
        }

        try {

            ach = lowerText.charAt(i2);

            while (true) {
                ch = lowerPattern.charAt(i1++);

                // A match needs the last text char to meet the last pattern char, or one followed
                // only by stars.
                if (ch == ach || ch == '?') {
                    if (i2 == text_length - 1 && lowerPattern.substring(i1).replace("*", "").length() == 0) {
                        return true;
                    }

                    ++i2;
                    ach = lowerText.charAt(i2);
                } else if (ch == '*') {
                    if (i1 == pattern_length) {
                        return true;
                    }

                    // Any '?' right after '*' is counted in qm, and the text must then skip at
                    // least that many chars.
                    int qm = 0, count = 0;
                    ch = lowerPattern.charAt(i1);

                    while (ch == '?') {
                        ++qm;
                        if (i1 == pattern_length - 1) {
                            break;
                        }
                        ch = lowerPattern.charAt(++i1);
                    }

                    // The pattern ends in '?' after the star: the rest of the text needs qm chars.
                    if (ch == '?') {
                        return text_length - i2 >= qm;
                    }

                    // The star jumps to the first occurrence of the next pattern char and never
                    // tries a later one, so "*b" does not match "abab".
                    while (ch != ach) {
                        ++i2;
                        ach = lowerText.charAt(i2);
                        ++count;
                    }

                    if (count < qm) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
    }
}
