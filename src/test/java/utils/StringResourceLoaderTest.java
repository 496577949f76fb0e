/*
 * Tests the locale and bundle loading that StringResourceLoader offers its subclasses, calling the
 * inherited static methods directly. Each test changes the JVM default locale and the
 * symposium.home property; restore puts both back after every test.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Subclasses StringResourceLoader as a product's own loader does.
 */
class StringResourceLoaderTest extends StringResourceLoader {

    /**
     * Captured before any test changes them so restore can put them back.
     */
    private final Locale locale = Locale.getDefault();
    private final String home = System.getProperty("symposium.home");

    @TempDir
    File dir;

    @AfterEach
    void restore() {
        Locale.setDefault(locale);
        if (home == null) {
            // A property that was absent must be cleared, not set to null.
            System.clearProperty("symposium.home");
        } else {
            System.setProperty("symposium.home", home);
        }
    }

    private void write(String name, String text) throws Exception {
        // Files go in a strings subfolder of the temporary folder, the folder name later passed to
        // refreshBundles.
        File file = new File(dir, "strings" + File.separator + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    @Test
    void setDefaultLocaleSetsLanguageCountryVariant() {
        setDefaultLocale("fr_CA_X");
        assertEquals(new Locale("fr", "CA", "X"), Locale.getDefault());

        setDefaultLocale("de_DE");
        assertEquals(new Locale("de", "DE"), Locale.getDefault());

        // A null value and a value with one part both leave the previous default de_DE in place.
        setDefaultLocale(null);
        setDefaultLocale("en");
        assertEquals(new Locale("de", "DE"), Locale.getDefault());
    }

    @Test
    void refreshBundlesCombinesLocaleFilesFromFolderAndClasspath() throws Exception {
        write("Strings.properties", "menu.file=File\nmenu.help=Help\nmenu.about=About ${product.name}\n");
        write("Strings_de_DE.properties", "menu.file=Datei (DE)\n");
        System.setProperty("symposium.home", dir.getPath());
        setDefaultLocale("de_DE");

        refreshBundles("de_DE", "Strings", "strings", "utils.",
                PropertiesUtils.getRebrandingProperties((Properties) null));

        assertEquals("Datei (DE)", combinedResources.getProperty("menu.file"));
        // Neither folder file holds Hilfe, so it comes from a classpath bundle under the utils.
        // prefix and outranks the folder's base value.
        assertEquals("Hilfe", combinedResources.getProperty("menu.help"));
        assertEquals("About Sample 7", combinedResources.getProperty("menu.about"));
        // Exactly three keys means no source adds extra entries.
        assertEquals(3, combinedResources.size());
    }
}
