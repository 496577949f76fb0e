/*
 * Checks WildcardUtils.wildcardMatch for '?' and '*' patterns, with and without case sensitivity.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WildcardUtilsTest {

    @Test
    void wildcardMatchHandlesWildcardsAndCase() {
        assertTrue(WildcardUtils.wildcardMatch("m?nu.*", "menu.file"));
        assertTrue(WildcardUtils.wildcardMatch("*.TXT", "notes.txt"));
        // '*' takes b and '?' takes x.
        assertTrue(WildcardUtils.wildcardMatch("a*?c", "abxc"));
        assertTrue(WildcardUtils.wildcardMatch("*", ""));
        assertTrue(WildcardUtils.wildcardMatch("menu*", "menu"));
        assertTrue(WildcardUtils.wildcardMatch("menu*?", "menu."));
        // A true third argument makes the match case-sensitive.
        assertFalse(WildcardUtils.wildcardMatch("*.TXT", "notes.txt", true));
        assertTrue(WildcardUtils.wildcardMatch("*.txt", "notes.txt", true));
        // Two '?' plus a and c need four characters; abc has three.
        assertFalse(WildcardUtils.wildcardMatch("a*??c", "abc"));
        assertFalse(WildcardUtils.wildcardMatch("menu.?", "menu"));
        assertFalse(WildcardUtils.wildcardMatch("menu", "menu.file"));
    }
}
