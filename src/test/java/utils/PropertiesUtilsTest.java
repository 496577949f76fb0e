/*
 * Unit tests for PropertiesUtils that build small Properties sets through the props helper, feed
 * them to loading, saving, escaping, merging, diffing, sorting and rebranding methods, and compare
 * the results. Loading and saving run over in-memory byte streams, a JUnit temporary folder and a
 * redirected System.out.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesUtilsTest {

    @TempDir
    File dir;

    /**
     * Each inner array is one key and value pair; a repeated key keeps the later value.
     */
    private static Properties props(String[][] entries) {
        Properties p = new Properties();
        for (int i = 0; i < entries.length; i++) {
            p.put(entries[i][0], entries[i][1]);
        }
        return p;
    }

    @Test
    void loadPropertiesReadsEncodingSkipsLinesAndDecodesEscapes() throws Exception {
        String text = "# comment\n\nno equals sign\n  key one =caf\u00e9\\n\\t\\r\\\\\\u0041\nb=1=2\n";
        Properties p = PropertiesUtils.loadProperties(
                new ByteArrayInputStream(text.getBytes("ISO-8859-1")), "ISO-8859-1");

        // Properties.equals compares the whole map, so any extra key from a skipped line would
        // fail this.
        assertEquals(props(new String[][] {{"key one", "caf\u00e9\n\t\r\\A"}, {"b", "1=2"}}), p);
    }

    @Test
    void loadPropertiesExpandsPlaceholders() throws Exception {
        Properties rebranding = props(new String[][] {{"product.name", "Acme"}});
        // Line b opens a placeholder without closing it.
        String text = "a=Try ${product.name} ${unknown}\nb=${ open\n";
        Properties p = PropertiesUtils.loadProperties(
                new ByteArrayInputStream(text.getBytes("ISO-8859-1")), rebranding);

        // An unknown placeholder is replaced by the text "null", not left as written.
        assertEquals("Try Acme null", p.getProperty("a"));
        assertEquals("${ open", p.getProperty("b"));
    }

    @Test
    void savePropertiesWritesSortedWithHeaderAndReadsBack() throws Exception {
        Properties p = props(new String[][] {{"b", "line\nnext\ttab\\ \u00e9"}, {"a", "1"}, {"C", "3"}});

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertiesUtils.saveProperties(p, out, "UTF-8", "Title");
        // The split accepts either line ending, so the indexes below hold on any platform.
        String[] lines = new String(out.toByteArray(), "UTF-8").split("\\r?\\n");
        assertEquals("# Title", lines[1]);
        // Sorting puts C after b, so key order ignores case.
        assertEquals("a=1", lines[4]);
        // Newline, tab and backslash are escaped, while the space and é stay raw under UTF-8.
        assertEquals("b=line\\nnext\\ttab\\\\ \u00e9", lines[5]);
        assertEquals("C=3", lines[6]);
        assertEquals(p, PropertiesUtils.loadProperties(new ByteArrayInputStream(out.toByteArray()), "UTF-8"));

        Properties ascii = props(new String[][] {{"a", "x\ny"}});
        File file = new File(dir, "saved.properties");
        // The path overload writes its header with plain \n separators, as the next check shows.
        PropertiesUtils.saveProperties(ascii, file.getPath(), "Title");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("#\n# Title\n#\n"));
        assertEquals(ascii, PropertiesUtils.loadProperties(new FileInputStream(file)));

        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The autoflush stream captures what the null-output overload prints.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            PropertiesUtils.saveProperties(ascii, null);
            System.out.print("still open");
        } finally {
            System.setOut(stdout);
        }
        // Text printed after saving still arrives, so saving to the console leaves System.out
        // open.
        assertTrue(new String(console.toByteArray(), "UTF-8").endsWith("\na=x\\ny\nstill open"));
    }

    @Test
    void encodePropertyValueEscapes() {
        assertEquals("a\\\\b\\n\\t\\r\\u00e9\\u20ac", PropertiesUtils.encodePropertyValue("a\\b\n\t\r\u00e9\u20ac"));
        // Passing false leaves é raw and does not escape '='.
        assertEquals("\u00e9=", PropertiesUtils.encodePropertyValue("\u00e9=", false));
        assertEquals("", PropertiesUtils.encodePropertyValue(null));
    }

    @Test
    void mergePropertiesLetsLeftWinAndKeepsArguments() {
        Properties left = props(new String[][] {{"a", "left"}});
        Properties right = props(new String[][] {{"a", "right"}, {"b", "right"}});

        // For a shared key the first argument's value wins.
        Properties merged = PropertiesUtils.mergeProperties(left, right);

        assertEquals(props(new String[][] {{"a", "left"}, {"b", "right"}}), merged);
        // Neither argument is changed by the merge.
        assertEquals(1, left.size());
        assertEquals("right", right.getProperty("a"));
    }

    @Test
    void getDifferencesReportsMissingAndChangedEntriesOfSecondSet() throws Exception {
        Properties prop1 = props(new String[][] {{"a", "1"}, {"b", "2"}, {"d", "5"}});
        Properties prop2 = props(new String[][] {{"a", "1"}, {"b", "3"}, {"c", "4"}});

        // The result holds the second set's entries that are new (c) or changed (b); d, present
        // only in the first set, is left out.
        assertEquals(props(new String[][] {{"b", "3"}, {"c", "4"}}),
                PropertiesUtils.getDifferences(prop1, prop2));
    }

    @Test
    void sortStringArraySortsByCollation() {
        String[] list = {"b", "B", "c", "a", "A", "b"};
        PropertiesUtils.sortStringArray(list);
        // Lowercase sorts before uppercase of the same letter, and duplicates stay.
        assertArrayEquals(new String[] {"a", "A", "b", "b", "B", "c"}, list);

        String[] empty = {};
        PropertiesUtils.sortStringArray(empty);
        assertEquals(0, empty.length);
    }

    @Test
    void getRebrandingPropertiesReadsFolderFileOverDefaults() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, "Rebranding.properties"));
        out.write("product.name=Acme Notes\n".getBytes("ISO-8859-1"));
        out.close();

        // With true the folder file overrides product.name, and every other key keeps its default.
        Properties p = PropertiesUtils.getRebrandingProperties(dir, true);
        assertEquals("Acme Notes", p.getProperty("product.name"));
        assertEquals("Sample", p.getProperty("product.shortname"));
        // The size check shows the file added no key beyond the defaults.
        assertEquals(PropertiesUtils.rebrandingDefaults.length, p.size());

        Properties defaults = PropertiesUtils.getRebrandingProperties(dir, false);
        assertEquals("Sample 7", defaults.getProperty("product.name"));
        // A missing folder yields the same set as ignoring the file.
        assertEquals(defaults, PropertiesUtils.getRebrandingProperties(new File(dir, "missing"), true));
    }

    @Test
    void getRebrandingPropertiesFromServerPropertiesOnlyWhenRebranded() {
        // The flag is trimmed and compared without case, and rebranding. keys lose that prefix;
        // other is ignored.
        Properties server = props(new String[][] {
                {"partner.Partner.RebrandedSystem", " TRUE "},
                {"rebranding.product.name", "Acme Notes"},
                {"other", "x"}});

        assertTrue(PropertiesUtils.isRebranded(server));
        Properties p = PropertiesUtils.getRebrandingProperties(server);
        assertEquals("Acme Notes", p.getProperty("product.name"));
        assertEquals("Sample", p.getProperty("product.shortname"));
        assertEquals(PropertiesUtils.rebrandingDefaults.length, p.size());
        // Wrapping server as defaults still works, so keys are found through the defaults chain as
        // well.
        assertEquals("Acme Notes", PropertiesUtils.getRebrandingProperties(new Properties(server)).getProperty("product.name"));

        // Only a true value counts; yes does not.
        server.put("partner.Partner.RebrandedSystem", "yes");
        assertFalse(PropertiesUtils.isRebranded(server));
        assertFalse(PropertiesUtils.isRebranded(null));
        assertEquals("Sample 7", PropertiesUtils.getRebrandingProperties(server).getProperty("product.name"));
        // A null server set gives the same defaults as an unrebranded one.
        assertEquals(PropertiesUtils.getRebrandingProperties(server), PropertiesUtils.getRebrandingProperties((Properties) null));
    }
}
