package fontGenerator;

import com.fenreren.generator.ResourceItem;

/**
 * Implementations of this class provide formatting utilities (performs a conversion to {@link String}) for a specific object
 * type.
 *
 */
public abstract class PathFormatter implements ValueFormatter {

    /**
     * Returns the path of the given output with '/' as file separator. Sub-classes apply their own style on top of it.
     *
     * @param font
     *            A font output
     * @return The ready-to-print String.
     */
    public String normalizePath(ResourceItem font) {
        // Converts only backslashes to '/'; no other normalization is applied.
        String path = font.getPath();
        return path.replace('\\', '/');
    }

    /** {@inheritDoc} */
    @Override
    public final String format(Object object) {
        // Non-ResourceItem objects throw ClassCastException.
        return normalizePath((ResourceItem) object);
    }
}
