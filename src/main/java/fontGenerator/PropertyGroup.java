package fontGenerator;

/**
 * This class is a triple (key, separator, formatter) for a group of values.
 */
public final class PropertyGroup {
    /**
     * The key for a group of values.
     */
    public final String name;
    /**
     * Separator between values of the group.
     */
    public final char separator;
    /**
     * Formatter of the values of the group.
     */
    public final ValueFormatter formatter;

    /**
     * Construct a triple (key, separator, formatter).
     *
     * @param utKey
     *            Key of the group
     * @param c
     *            Character used to separate values
     * @param fmt
     *            Formatter to use for toString
     */
    public PropertyGroup(String utKey, char c, ValueFormatter fmt) {
        this.name = utKey;
        this.separator = c;
        this.formatter = fmt;
    }
}
