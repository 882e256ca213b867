/*
 * Turns each token found by the tokenizer into a DirectiveEntry. The token is split on ':' into
 * trimmed parts, and each part gets a message spanning its characters in the owner's declaration
 * text, so a later error can point at that exact part. Entries are appended to the list shared
 * with the parser.
 */
package fontGenerator;

import com.fenreren.generator.ProviderList;

import java.util.List;

final class DirectiveCollector extends DirectiveTokenizer {
    private final ErrorReport reporter;
    private final List searchPaths;
    private DirectiveListParser owner;
    private final List specs;
    private final ProviderList resolver;

    DirectiveCollector(DirectiveListParser ownerDir, char[] sourceChars,
            List specs, ErrorReport reporter,
            ProviderList outputResolver, List globalSearchPaths) {
        super(sourceChars);
        this.owner = ownerDir;
        this.specs = specs;
        this.reporter = reporter;
        this.resolver = outputResolver;
        this.searchPaths = globalSearchPaths;
    }

    @Override
    protected final void onToken(String value, int offset, int end) {
        String content = this.owner.spec.getText().substring(offset, end);

        String[] split = value.split(":");
        String[] contentSplit = content.split(":");

        // Strip
        int numTokens = split.length;
        for (int i = split.length; --i >= 0;) {
            split[i] = split[i].trim();
        }

        // Positions come from the untrimmed content split, so spaces around a part count in its
        // span; for content "a.fnt:8" at offset 10, part 0 spans 10 to 14 and part 1 starts at 16.
        Message[] pos = new Message[numTokens];

        int start = offset;
        for (int i = -1; ++i < numTokens;) {
            int length_param = contentSplit[i].toCharArray().length;
            int end_param = start + length_param - 1;
            pos[i] = this.reporter.createMessage(start, end_param, false);

            start = end_param + 1 + 1; // +1 to pass the ':'
        }
        this.specs.add(new DirectiveEntry(this.owner.spec, split, pos, this.resolver, this.reporter, this.searchPaths));
    }
}
