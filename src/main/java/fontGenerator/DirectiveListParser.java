package fontGenerator;

import com.fenreren.generator.ClasspathResolver;

import java.util.List;

/**
 * This class parses a chain of directives.
 *
 */
public final class DirectiveListParser extends DeclarationParser {
    public DirectiveListParser(FontDeclaration spec) {
        super(spec);
    }

    @Override
    public final void parse(MessageReporter reporter, ClasspathResolver outputResolver,
            List globalSearchPaths, List entries) {
        // Each token the tokenizer finds adds one DirectiveEntry to entries.
        new DirectiveCollector(this, this.spec.getChars(), entries,
                reporter, outputResolver, globalSearchPaths).tokenize();
    }
}
