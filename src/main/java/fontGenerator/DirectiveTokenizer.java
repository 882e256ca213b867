package fontGenerator;

/**
 * Splits a list text into its declarations, one on each line that is not blank.
 */
public abstract class DirectiveTokenizer {
    private final char[] chars;

    protected DirectiveTokenizer(char[] chars) {
        this.chars = chars;
    }

    public final void tokenize() {
        LineReader reader = new LineReader(this.chars);
        int offset = 0;
        // The offset grows by each line plus its terminator, so it is always the text position
        // where the next line starts.
        for (String line; (line = reader.readLine()) != null; offset += line.length() + reader.getTerminatorLength()) {
            if (line.trim().length() != 0) {
                // The value is the untrimmed line, and endOffset stops before the terminator.
                onToken(line, offset, offset + line.length());
            }
        }
    }

    /**
     * Takes one declaration, and the offsets in the text of its first character and of the end
     * of its line.
     */
    protected abstract void onToken(String value, int startOffset, int endOffset);
}
