/*
 * Parses a declaration by running a DirectiveCollector over its characters; each token becomes a
 * DirectiveEntry appended to the caller's entries list.
 */
package fontGenerator;

import com.fenreren.generator.ProviderList;

import java.util.List;

/**
 * This class parses a chain of directives.
 *
 */
public final class DirectiveListParser extends DeclarationParser {
    public DirectiveListParser(TextSource spec) {
        super(spec);
    }

    @Override
    public final void parse(ErrorReport reporter, ProviderList outputResolver,
            List globalSearchPaths, List entries) {
        new DirectiveCollector(this, this.spec.getChars(), entries,
                reporter, outputResolver, globalSearchPaths).tokenize();
    }
}
