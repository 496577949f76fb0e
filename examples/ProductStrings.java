import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import utils.PropertiesUtils;
import utils.StringResourceLoader;
import utils.WildcardUtils;

/**
 * A product's string loader: prints, sorted, the rebranded strings of a locale whose keys match
 * a wildcard pattern.
 *
 * Usage: java -cp target/classes examples/ProductStrings.java home locale pattern
 */
public class ProductStrings extends StringResourceLoader {

    public static void main(String[] args) throws Exception {
        File home = new File(args[0]);
        Properties rebranding = PropertiesUtils.getRebrandingProperties(home, true);

        setDefaultLocale(args[1]);
        System.setProperty("symposium.home", home.getPath());
        refreshBundles(args[1], "Strings", "strings", "", rebranding);

        Properties matching = new Properties();
        Enumeration keys = combinedResources.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (WildcardUtils.wildcardMatch(args[2], key)) {
                matching.put(key, combinedResources.getProperty(key));
            }
        }
        PropertiesUtils.saveProperties(matching, null);
    }
}
