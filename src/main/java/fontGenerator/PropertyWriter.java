package fontGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class allows to write properties or parameters easily.
 */
public final class PropertyWriter {
    /**
     * Stores the property values.
     */
    private final Properties values = new Properties();
    /**
     * Hold the property keys.
     */
    private final Properties keys = new Properties();
    /**
     * Separator of property entries. The key is a propertyKey and the value is the separator.
     */
    private final Map separators = new HashMap();
    /**
     * Formatter of property entries. The key is a propertyKey and the value is the formatter.
     */
    private final Map formatters = new HashMap();

    /**
     * This constructor allows to create an empty list.
     */
    public PropertyWriter() {
        // Nothing to do.
    }

    /**
     * This constructor allows to create a list from a property file.
     *
     * @param file
     *            The file which contains the parameters.
     * @param argsOnly
     *            Indicates if the parameter <em>file</em> is only relevant for argument definition. If true, the
     *            values are not loaded.
     * @throws IOException
     *             if the property file cannot be read
     */
    public PropertyWriter(File file, boolean argsOnly) throws IOException {
        this();

        if (!argsOnly && file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                this.values.load(in);
            }
        }
    }

    /**
     * This method allows to register properties without value. When a value is written for this propertyKey, the value
     * is concatenated to existing results using the separator.
     *
     * @param propertyKey
     *            The property name
     * @param separator
     *            The separator
     * @param formatter
     *            Formatter
     */
    public final void register(String propertyKey, char separator, ValueFormatter formatter) {
        // Registering again keeps any loaded or accumulated value but replaces the separator and
        // formatter.
        if (propertyKey == null) {
            throw new NullPointerException("The propertyKey argument should not be null");
        }
        if (!this.values.containsKey(propertyKey)) {
            this.values.setProperty(propertyKey, "");
        }
        this.keys.setProperty(propertyKey, "");
        this.separators.put(propertyKey, separator);
        this.formatters.put(propertyKey, formatter);
    }

    /**
     * Feed the property format with <em>elements</em>.
     *
     * @param elements
     *            The elements to add.
     */
    public final void populate(Object[] elements) {
        // Every registered key receives every non-null element, each formatted with that key's own
        // formatter.
        for (Object propertyKey : this.keys.keySet()) {
            for (Object value : elements) {
                if (value != null) {
                    this.addPropertyWithSeparator((String) propertyKey, this.getStringDescription(propertyKey, value));
                }
            }
        }
    }

    /**
     * Store the file properties.
     *
     * @param file
     *            The path and the name of the property file.
     * @throws IOException
     *             Exception raised when the file can't be stored.
     */
    public final void store(File file) throws IOException {
        // When no values exist, no file is created and any existing file is left untouched.
        if (!this.values.isEmpty()) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                this.values.store(out, null);
            }
            finally {
                if (out != null) {
                    // Close failures are ignored, so a failed final flush does not reach the
                    // caller.
                    try {
                        out.close();
                    }
                    catch (IOException e) {
                        // Nothing to do.
                    }
                }
            }
        }
    }

    /**
     * Add a propertyKey with its description. If the propertyKey already exists, then its value is updated.
     * 
     * @param propertyKey
     *            Property name
     * @param description
     *            Property description
     */
    private void addPropertyWithSeparator(String propertyKey, String description) {
        // Only registered keys may be appended to; values loaded from a file under unregistered
        // keys cannot be extended.
        String value = this.getExistingValue(propertyKey);
        if (value == null) {
            throw new IllegalStateException("There is no property named " + propertyKey);
        }
        // The first element is stored without a leading separator. For example, "a" then "b" with
        // ';' gives "a;b".
        if (value.isEmpty()) {
            this.values.put(propertyKey, description);
        }
        else {
            char separator = this.getSeparator(propertyKey);
            this.values.put(propertyKey, value + separator + description);
        }
    }

    private char getSeparator(String propertyKey) {
        return ((Character) this.separators.get(propertyKey)).charValue();
    }

    private String getStringDescription(Object propertyKey, Object value) {
        return ((ValueFormatter) this.formatters.get(propertyKey)).format(value);
    }

    private String getExistingValue(String key) {
        if (this.keys.containsKey(key)) {
            return this.values.getProperty(key);
        }
        else {
            return null;
        }
    }
}
