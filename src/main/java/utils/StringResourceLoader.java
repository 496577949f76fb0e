package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class reads string resource files for the product
 * and combines them into one set of properties.
 */
public class StringResourceLoader {

    /**
     * Shared by all callers. init replaces it with an empty set and refreshBundles rebuilds it.
     */
    protected static Properties combinedResources;
    
   /**
    * This is main way of setting locale.
    * Passing null leaves the default locale unchanged; the resources are
    * reinitialized in every case.
    * 
    * @param locale Locale name in the format language_country_variant or null.
    */
   public static void setDefaultLocale(String locale) {
       // init runs even if parsing throws. It only empties combinedResources, so refreshBundles
       // must run again to reload the resources.
       try{
       if (locale != null) {
           StringTokenizer st = new StringTokenizer(locale, "_", false);
           String language = st.hasMoreElements() ? (String) st.nextElement() : null;
           String country = st.hasMoreElements() ? (String) st.nextElement() : null;
           String variant = st.hasMoreElements() ? (String) st.nextElement() : null;

           // The default changes only when both language and country are given, so "en" alone is
           // ignored; segments after the variant are dropped. Locale.setDefault affects the whole
           // JVM.
           if (language != null && country != null) {
               if (variant != null) {
                   Locale.setDefault(new Locale(language, country, variant));
               } else {
                   Locale.setDefault(new Locale(language, country));
               }
           }

       }
       }finally{
        //reinitialize bundles
        StringResourceLoader.init();        }
   }
    
  /**
   * Returns properties object for the given locale suffix.
   * The file is read from the resource path under symposium.home if it exists,
   * otherwise from the classpath. Placeholders in values are expanded from
   * the supplied properties.
   * 
   * @param localeSuffix suffix appended to the resource name, e.g. _en_US
   * @param resName resource name
   * @param resourcePath relative location under symposium home
   * @param defResourcePath package prefix of the resource on the classpath
   * @param properties set with preferences
   * @return properties object loaded from resName[localeSuffix].properties
   */
   protected static Properties getPropertiesForLocale(String localeSuffix, String resName, String resourcePath, String defResourcePath, Properties properties) {
      Properties tmpRes = new Properties();
      InputStream is = null;
      try {
         // On the classpath, dots become slashes, e.g. defResourcePath "utils." with resName
         // "Strings" and suffix "_en_US" gives utils/Strings_en_US.properties.
         String localeResourceName = resName + localeSuffix + ".properties";
         // A file under symposium.home, which defaults to "..", takes the place of the classpath
         // copy.
         File localeFile = new File(System.getProperty("symposium.home", "..") + File.separator + resourcePath + File.separator + localeResourceName);
         if (localeFile.exists()) {
            is = new FileInputStream(localeFile);
         } else {
            is = ClassLoader.getSystemResourceAsStream((defResourcePath + resName + localeSuffix).replace('.', '/') + ".properties");
         }
         if (is != null) {
            tmpRes = PropertiesUtils.loadProperties(is,properties);
         }
      } catch (Exception e) {
      }
      finally {
         try { 
             if (is != null) is.close(); 
             } catch (Throwable th) {
         }
      }
      // A read failure or a missing resource yields an empty set.
      return tmpRes;
   }

   protected static void refreshBundles(String localDefaults,String resourceName,String resourcePath,String defResourcePath){
       refreshBundles(localDefaults, resourceName, resourcePath, defResourcePath, null);
       }
   /**
    * Read resource files into combinedResources: first the file for the given
    * default locale, then the files for the current locale from the most to the
    * least specific. Values loaded earlier take precedence.
    *
    * @param localDefaults Default locale name.
    * @param resourceName File name of property file.
    * @param resourcePath Relative location under symposium home.
    * @param defResourcePath Package prefix of the resource on the classpath.
    * @param properties Preferences.
    */
    protected static void refreshBundles(String localDefaults, String resourceName, String resourcePath, String defResourcePath, Properties properties) {
        // init must have run first, or combinedResources is null here.
        combinedResources.clear();
        String localeSuffix = "_" + Locale.getDefault().toString();
        String localDefSuffix = "_" + localDefaults;
        //load default locale properties
        Properties newResources = getPropertiesForLocale(localDefSuffix, resourceName, resourcePath, defResourcePath,properties);
        // mergeProperties lets its left argument win, so the localDefaults file overrides the
        // current locale, and each file overrides the less specific ones loaded after it.
        combinedResources = PropertiesUtils.mergeProperties(combinedResources, newResources);
        //now load current locale files
        while (true) {
            newResources = getPropertiesForLocale(localeSuffix, resourceName, resourcePath, defResourcePath ,properties);
            combinedResources = PropertiesUtils.mergeProperties(combinedResources, newResources);
            //drop the last locale segment, e.g. _de_DE_Win -> _de_DE
            int sep = localeSuffix.lastIndexOf('_');
            // For _de_DE the files tried are _de_DE, _de, then the base name with no suffix. After
            // that lastIndexOf returns -1 and the loop ends.
            if (sep != -1) {
                localeSuffix = localeSuffix.substring(0, sep);
            } else {
                break;
            }
        }
    }

   
   protected static void init(){
       combinedResources = new Properties();
   }

}
