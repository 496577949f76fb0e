package utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Helper methods for working with Properties objects.
 */
public final class PropertiesUtils {

    /*
    Default values for rebranding keys that are not set.
    */
    public static final String[][] rebrandingDefaults = {
        {"company.name", "Sample Software, Inc."},
        {"company.url", "http://www.sample.example"},
        {"product.name", "Sample 7"},
        {"product.shortname", "Sample"},
        {"product.shortname.english_definite_article.a_or_an", "a"},
        {"product.shortname.english_definite_article.capitalized.A_or_An", "A"},
    };
    
    /**
     * A placeholder runs from this prefix to the first PARAMETER_POSTFIX after it, so a name
     * cannot contain '}'.
     */
    private static final String PARAMETER_PREFIX = "${";
    private static final String PARAMETER_POSTFIX = "}";
    
    /**
     * Only the value "true", in any case and after trimming, marks the system as rebranded; see
     * isRebranded.
     */
    private static final String PARTNER_REBRANDED = "partner.Partner.RebrandedSystem";
    private static final String REBRANDING_PREFIX = "rebranding.";
    private static final int REBRANDING_PREFIX_LENGTH = REBRANDING_PREFIX.length();
    private static final String REBRANDING_PROPERTIES_FILENAME = "Rebranding.properties";

    /**
     * Reads a stream of a properties file and outputs a properties object.
     * 
     * @param stream stream of a properties file
     * @return Properties object
     * @throws IOException if the stream cannot be read
     */
    public static Properties loadProperties(InputStream stream) throws IOException {
        // Uses the JVM default encoding, falling back to "UTF8" only when file.encoding is unset.
        return loadProperties(stream, System.getProperty("file.encoding", "UTF8"), null);
    }

    /**
     * Reads a stream of a properties file and outputs a properties object.
     * Placeholders of the form ${key} in values are expanded from resProperties.
     * 
     * @param stream stream of a files
     * @param resProperties map with rebranding preferences
     * @return Properties object
     * @throws IOException
     */
    public static Properties loadProperties(InputStream stream, Properties resProperties) throws IOException {
        return loadProperties(stream, System.getProperty("file.encoding", "UTF8"), resProperties);
    }

    public static Properties loadProperties(InputStream stream, String encoding) throws IOException {
        return loadProperties(stream, encoding, null);
    }

    /**
     * Reads a stream of a properties file and outputs a properties object.
     * Placeholders of the form ${key} in values are expanded from resProperties.
     * Property file must be in the specified encoding.
     * 
     * @param stream stream of a files
     * @param encoding properties file encoding
     * @param resProperties map with rebranding preferences
     * @return Properties object
     * @throws IOException
     */
    public static Properties loadProperties(InputStream stream, String encoding,
            Properties resProperties) throws IOException {
        // Lines are parsed one at a time. Lines that are empty, start with '#' or have no '=' are
        // skipped. The key is everything before the first '=', trimmed; the value is kept
        // untrimmed. A key seen twice keeps its last value. A line ending in a backslash is not
        // joined to the next one.
        Properties properties = new Properties();
        InputStreamReader reader = null;
        BufferedReader buf = null;
        final int BEGIN = 0;
        final int CONTINUATION = 1;
        final int GET_UNICODE = 2;
        int state = BEGIN;
        // Holds the escape being read: the backslash, then 'u' and four hex digits, six chars at
        // most.
        char escapeChars[] = new char[6];
        int escapeLength = 0;
        String val;
        StringBuffer sb;
        int i;
        String subst;

        try {
            reader = new InputStreamReader(stream, encoding);
            buf = new BufferedReader(reader);
            String line;
            int len;
            char ch;
            while ((line = buf.readLine()) != null) {
                if (line.length() > 0 && line.charAt(0) != '#') {
                    int eq = line.indexOf('=');
                    if (eq > -1) {
                        // Reset for each line so an escape cut off at the end of one value cannot
                        // carry into the next.
                        state = BEGIN;
                        String key = line.substring(0, eq);
                        val = line.substring(eq + 1);
                        // Placeholders are expanded before escapes are decoded, so escapes inside
                        // substituted text are decoded too. If expansion throws, the raw value is
                        // kept.
                        if (resProperties != null) {
                            if (containsRebranding(val)) {
                                subst = null;
                                try {
                                    subst = expandRebranding(resProperties, val);
                                } catch (Exception EXC) {
                                    subst = null;
                                }
                                if (subst != null) {
                                    val = subst;
                                }
                            }
                        }
                        sb = new StringBuffer();
                        len = val.length();
                        for (i = 0; i < len; ++i) {

                            ch = val.charAt(i);
                            switch (state) {
                                case BEGIN:
                                    switch (ch) {
                                        case '\\':
                                            escapeLength = 0;
                                            escapeChars[escapeLength++] = ch;
                                            state = CONTINUATION;
                                            break;
                                        default:
                                            sb.append(ch);
                                    }
                                    break;
                                case CONTINUATION:
                                    switch (ch) {
                                        case 'n':
                                            sb.append('\n');
                                            state = BEGIN;
                                            break;
                                        case 'r':
                                            sb.append('\r');
                                            state = BEGIN;
                                            break;
                                        case 't':
                                            sb.append('\t');
                                            state = BEGIN;
                                            break;
                                        case 'u':
                                            escapeChars[escapeLength++] = ch;
                                            state = GET_UNICODE;
                                            break;
                                        case '\\':
                                            sb.append('\\');
                                            state = BEGIN;
                                            break;
                                        default:
                                            // escapeLength is 1 here, so this appends nothing: an
                                            // unknown escape such as \= yields the character
                                            // without its backslash.
                                            sb.append(new String(escapeChars, 0, escapeLength - 1));
                                            sb.append(ch);
                                            state = BEGIN;
                                    }
                                    break;
                                case GET_UNICODE:
                                    escapeChars[escapeLength++] = ch;
                                    if (escapeLength == 6) {
                                        state = BEGIN;
                                        try {
                                            sb.append((char) Integer.parseInt(
                                                    new String(escapeChars, 2, 4), 16));
                                        } catch (NumberFormatException NFE) {
                                            sb.append(new String(escapeChars, 0, escapeLength));
                                        }
                                    }
                            }
                        }
                        // The value ended inside an escape; a lone trailing backslash is dropped.
                        if (state != BEGIN) {
                            sb.append(new String(escapeChars, 0, state == GET_UNICODE ? escapeLength : escapeLength - 1));
                        }
                        properties.put(key.trim(), sb.toString());
                    }
                }
            }
        } finally {
            // Closing the reader chain also closes the caller's stream.
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException ex) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
        return properties;
    }

    /*
        Merge properties file.
        Overrides duplicate entries in 'right' with the value from 'left'
    */

    public static Properties mergeProperties(Properties left, Properties right) {
        // Returns a new object and leaves both arguments unchanged. Right is copied first and
        // left's puts overwrite it, so keys of left win.
        Properties merged = new Properties();

        try {
            // entries from right
            Enumeration newKeys = right.keys();
            while (newKeys.hasMoreElements()) {
                String key = (String) newKeys.nextElement();
                merged.put(key, right.getProperty(key));
            }

            // entries from left, these override the ones from right
            Enumeration oldKeys = left.keys();
            while (oldKeys.hasMoreElements()) {
                String key = (String) oldKeys.nextElement();
                merged.put(key, left.getProperty(key));
            }
        } catch (Exception e) {
        }

        return merged;
    }

    /*
    Sort a string array using the collator
    */

    public static void sortStringArray(String[] list) {
        // Compares by the default locale's collation, so the order can change after
        // Locale.setDefault. An empty array does nothing because hi is below lo.
        Collator c = Collator.getInstance();
        quicksort(c, list, 0, list.length - 1);
    }

    /*
    Load rebranding properties from the given directory and fill in defaults
    */

    public static Properties getRebrandingProperties(File path, boolean checkForBrandingFile) {
        Properties rebrandProperties = new Properties();

        // Read with Properties.load, whose escaping and ISO-8859-1 encoding differ from
        // loadProperties.
        if (checkForBrandingFile) {
            try {
                File propertiesFile = new File(path, REBRANDING_PROPERTIES_FILENAME);
                FileInputStream ifstr = new FileInputStream(propertiesFile);
                try {
                    rebrandProperties.load(ifstr);
                } finally {
                    ifstr.close();
                }
            } catch (Exception e) {
                // Drops any entries read before the failure so a partial file is not used; a
                // missing file also lands here.
                rebrandProperties = new Properties();
            }
        }

        // load defaults locally if not found
        overlayRebrandingDefaults(rebrandProperties);

        return rebrandProperties;
    }

    public static String encodePropertyValue(String value) {
        return encodePropertyValue(value,true);
    }

    /**
     * Reverses the escapes loadProperties decodes: backslash, newline, tab and carriage return. A
     * value needs no escape for '=', because loadProperties splits at the first '='. A null value
     * gives "".
     */
    public static String encodePropertyValue(String value, boolean encodeuni) {
        if (value == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        int end = value.length(), i;
        char ch;
        for (i = 0; i < end; ++i) {
            ch = value.charAt(i);
            if (ch == '\\') {
                buf.append("\\\\");
            } else if (ch == '\n') {
                buf.append("\\n");
            } else if (ch == '\t') {
                buf.append("\\t");
            } else if (ch == '\r') {
                buf.append("\\r");
            } else if (encodeuni && ch > 127) {
                buf.append("\\u");
                buf.append(Integer.toHexString(ch / 0x1000));
                buf.append(Integer.toHexString((ch & 0xfff) / 0x100));
                buf.append(Integer.toHexString((ch & 0xff) / 0x10));
                buf.append(Integer.toHexString(ch & 0xf));
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /*
    Get rebranding properties
    */
    public static Properties getRebrandingProperties(Properties serverProperties) {
        // Holds the rebranding.* entries with the prefix stripped, e.g. rebranding.product.name
        // becomes product.name, plus defaults for keys still missing. Without the rebranded flag
        // only the defaults are returned.
        Properties props = new Properties();
        if (serverProperties != null) {
            if (isRebranded(serverProperties)) {
                Enumeration propertyNames = serverProperties.propertyNames();
                while (propertyNames.hasMoreElements()) {
                    String key = (String) propertyNames.nextElement();
                    if (key.startsWith(REBRANDING_PREFIX)) {
                        props.put(key.substring(REBRANDING_PREFIX_LENGTH), serverProperties.getProperty(key));
                    }
                }
            }
        }
        overlayRebrandingDefaults(props);
        return props;
    }

    /*
    Write properties to a file, or to standard output if no file name is given
    */

    public static void saveProperties(Properties props, String filename) throws IOException {
        saveProperties(props, filename, null);
    }

    /*
    Write properties to a file, or to standard output if no file name is given
    */

    public static void saveProperties(Properties props, String filename, String header)
            throws IOException {
        // A null or empty filename writes to System.out, which is flushed but left open when the
        // four-argument overload closes the stream; a file is closed.
        OutputStream ostr = new FilterOutputStream(System.out) {
            public void close() throws IOException {
                flush();
            }
        };
        if ((filename != null) && (filename.length() != 0)) {
            File file = new File(filename);
            ostr = new FileOutputStream(file);
        }

        saveProperties(props, ostr, header);
          
    }

    /**
     * Write properties sorted by key to the stream.
     */
    public static void saveProperties(Properties props, OutputStream ostr, String header)
            throws IOException
    {
        saveProperties(props, ostr, System.getProperty("file.encoding", "UTF8"), header);
    }

    /**
     * Write properties sorted by key to the stream.
     * The properties file will be written in the specified encoding.
     */
    public static void saveProperties(Properties props, OutputStream ostr, String encoding,
                 String header)
            throws IOException {
        // Closing pw closes writer, filter and ostr through the chain, and the later closes then
        // do nothing. ostr is always closed, System.out included.
        PrintWriter pw = null;
        OutputStreamWriter writer = null;
        FilterOutputStream filter = null;

        try {
            filter = new BufferedOutputStream(ostr);
            writer = new OutputStreamWriter(filter, encoding);
            pw = new PrintWriter(writer);

            Vector v = new Vector();

            for (Enumeration e = props.keys(); e.hasMoreElements();) {
                v.addElement(e.nextElement());
            }

            String[] strings = new String[v.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = (String) v.elementAt(i);
            }

            // Sorting gives the same key order on every save for a given locale, whatever the hash
            // order of props.
            sortStringArray(strings);

            if (header != null) {
                pw.println("#");
                pw.println("# " + header);
                pw.println("#");
            }
            // A timestamp line is always written, so the file content changes with the time of
            // each save.
            pw.println("# " + (new Date()).toString());

            for (int i = 0; i < strings.length; i++) {
                String val = strings[i].trim();
                if (val.length() > 0) {
                    pw.println(val + "=" + encodePropertyValue(props.getProperty(strings[i]),false));
                }
            }
        } finally {
            if (pw != null) {
                pw.close();
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                }
            }
            if (filter != null) {
                try {
                    filter.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /*
    Check whether the system is rebranded
    */

    public static boolean isRebranded(Properties props) {
        if (props == null) {
            return false;
        }
        String sRebranded = props.getProperty(PARTNER_REBRANDED);
        if (sRebranded != null) {
            // Boolean.valueOf is true only for "true", ignoring case; "yes" or "1" count as false.
            return Boolean.valueOf(sRebranded.trim()).booleanValue();
        }
        return false;
    }

    /*
    Set defaults for rebranding
    */

    private static void overlayRebrandingDefaults(Properties rebrandProperties) {
        for (int i = 0; i < rebrandingDefaults.length; i++) {
            String key = rebrandingDefaults[i][0];
            // Only absent keys are filled; a value that is present, even an empty one, is kept.
            if (rebrandProperties.get(key) == null) {
                rebrandProperties.put(key, rebrandingDefaults[i][1]);
            }
        }
    }

    /**
    * This method performs a quicksort on a list of strings.
    *
    * @param c A Collator object for doing the comparisons
    * @param a The array to sort
    * @param lo0 The lowest index to sort
    * @param hi0 The highest index to sort
    */
    private static void quicksort(Collator c, String a[], int lo0, int hi0) {
        int mid;

        // Ranges of zero or one element are already sorted. Partitioning returns mid with lo <=
        // mid < hi, so both recursive ranges are strictly smaller.
        if (hi0 > lo0) {
            // Partition around the first element of the range.
            mid = partition(c, a, lo0, hi0);

            // sort the two partitions
            quicksort(c, a, lo0, mid);
            quicksort(c, a, mid + 1, hi0);
        }
    }

    /*
    Partitions a range of strings around its first element.
    */

    private static int partition(Collator c, String a[], int lo, int hi) {
        // The pivot sits at a[lo], so the first j scan stops at lo at the latest and the first i
        // scan stops at lo. After each swap the swapped elements bound both scans, so neither runs
        // off the range.
        String pivot = a[lo];

        int i = lo - 1, j = hi + 1;
        String T;

        while (true) {

            do {
                j--;
            } while (c.compare(a[j], pivot) > 0);

            do {
                i++;
            } while (c.compare(a[i], pivot) < 0);

            if (i < j) {
                T = a[i];
                a[i] = a[j];
                a[j] = T;
            } else {
                // Every element in lo..j collates no later than the pivot, and every element in
                // j+1..hi no earlier.
                return j;
            }
        }
    }
    
    private static String expandRebranding(Properties props, String inp) throws Exception{
        StringBuffer res = new StringBuffer();
        int endIndex;
        int startIndex = 0;
        // Each ${name} is replaced by props.get(name), which ignores the defaults of props, and a
        // name that is not found is written as the text "null". Scanning resumes after the closing
        // brace, so substituted values are never expanded again. A "${" with no later "}" is left
        // as is. Example with the defaults: "Try ${product.shortname}" gives "Try Sample".
        while ((startIndex = inp.indexOf(PARAMETER_PREFIX, startIndex)) >= 0) {
            if ((endIndex = inp.indexOf(PARAMETER_POSTFIX, startIndex)) >= 0) {
                if (startIndex > 0) {
                    res.append(inp.substring(0, startIndex));
                }
                res.append(props.get(inp.substring(startIndex + PARAMETER_PREFIX.length(), endIndex)));
                inp = inp.substring(endIndex + PARAMETER_POSTFIX.length());
                startIndex = 0;
            } else {
                break;
            }
        }
        res.append(inp);
        return res.toString();
    }
    
    private static boolean containsRebranding(String inp){
        int startIndex = 0;
        // True when "${" is followed somewhere later by "}", the same condition under which
        // expandRebranding substitutes at least once.
        if ((startIndex = inp.indexOf(PARAMETER_PREFIX, startIndex)) >= 0) {
            if (inp.indexOf(PARAMETER_POSTFIX, startIndex) >= 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the entries of prop2 whose key is missing from prop1 or maps to a different value
     * there; keys found only in prop1 are not reported. Example: prop1 {a=1, b=2} and prop2 {a=1,
     * b=3, c=4} give {b=3, c=4}.
     */
    public static Properties getDifferences(Properties prop1, Properties prop2) throws Exception {
        Properties diff = new Properties();
            Enumeration keys = prop2.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String rightValue = prop2.getProperty(key);
                String leftValue = prop1.getProperty(key);
                if (leftValue != null && rightValue.equals(leftValue)) {
                    continue;
                }
                diff.put(key, rightValue);
            }
        return diff;
    }
}
