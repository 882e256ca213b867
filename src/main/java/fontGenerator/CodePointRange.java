/*
 * An inclusive pair of code point bounds; contains accepts both ends, so 65 to 66 holds 65 and 66.
 */
package fontGenerator;

/**
 * An inclusive range of code points.
 */
public final class CodePointRange {
    public final int start;
    public final int end;
    
    public CodePointRange(final int start, final int end) {
        this.start = start;
        this.end = end;
    }
    
    public final boolean contains(final int codePoint) {
        return this.start <= codePoint && codePoint <= this.end;
    }
}
