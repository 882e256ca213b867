package fontGenerator;

import com.fenreren.generator.ProviderList;

import java.util.List;

/**
 * This abstract class allows parsing a font-conversion declaration.
 */
public abstract class DeclarationParser {

    /**
     * The declaration semantically equivalent to this instance.
     */
    protected final TextSource spec;

    /**
     * This method allows to create Parser object
     *
     * @param spec Declaration
     * @return Parser object
     */
    public static DeclarationParser create(TextSource spec) {
        // Always returns the directive-list parser.
        return new DirectiveListParser(spec);
    }

    protected DeclarationParser(TextSource spec) {
        this.spec = spec;
    }

    /**
     * This method parses a declaration.
     *
     * @param reporter Messages-output wrapper
     * @param outputResolver The file resolver.
     * @param globalSearchPaths All search paths.
     * @param entries The list to fill.
     */
    public abstract void parse(ErrorReport reporter,
                                                   ProviderList outputResolver, List globalSearchPaths, List entries);

    /**
     * Returns the normalized path of the first part.
     *
     * @param parts
     *            the parts of the declaration
     * @return Normalized path
     */
    public static String resolvePath(String[] parts) {
        // parts must not be empty, since only the first part is used.
        return TextSource.normalizePath(parts[0]);
    }
}
