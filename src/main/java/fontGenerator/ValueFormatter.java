package fontGenerator;

/**
 * Implementations of this class provides formatting utilities (performs a conversion to {@link String}) for a specific
 * object type.
 *
 */
public interface ValueFormatter {
    /**
     * Converts one value to the text written into a property.
     */
    String format(Object object);
}
