/*
 * Splits a character array into lines, one per readLine call, accepting \r\n, \n or \r as line
 * ends. The position carries over between calls, and getTerminatorLength describes the line just
 * read.
 */
package fontGenerator;

public final class LineReader {

    private final char[] chars;
    private int lineStart;
    private int lineEnd;
    private int position;

    public LineReader(char[] chars) {
        this.chars = chars;
        this.lineStart = this.lineEnd = this.position = 0;
    }

    public final String readLine() {
        int max = this.chars.length;
        int startLn = this.position;
        int idx = startLn;

        // Searching for the end of line : it can end with \r\n \n or \r
        int terminatorLength = 0;
        while (idx < max) {
            char c = this.chars[idx];
            if (c == '\r') {
                // A \r followed by \n is one two-character terminator; a lone \r ends the line by
                // itself.
                if (idx + 1 < max && this.chars[idx + 1] == '\n') {
                    terminatorLength = 2;
                }
                else {
                    terminatorLength = 1;
                }
                break;
            }
            else if (c == '\n') {
                terminatorLength = 1;
                break;
            }
            idx++;
        }

        this.lineStart = startLn;
        this.lineEnd = idx;
        this.position = idx + terminatorLength;

        // End of data reached without any remaining character
        if (terminatorLength == 0 && this.lineStart == this.lineEnd) {
            return null;
        }
        return new String(this.chars, this.lineStart, this.lineEnd - this.lineStart);
    }

    /**
     * Gives 0 for a last line that has no terminator.
     */
    public final int getTerminatorLength() {
        return this.position - this.lineEnd;
    }
}
