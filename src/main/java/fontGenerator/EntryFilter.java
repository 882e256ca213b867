package fontGenerator;

/**
 * Selects the entries of a source by their names.
 */
public interface EntryFilter {
    /**
     * Names use '/' as separator, and folder entries end with '/'.
     */
    boolean accepts(String name);
}
