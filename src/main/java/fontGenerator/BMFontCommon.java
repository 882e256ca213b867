/*
 * Immutable holder for the line height and base read from a font description's common line; the
 * getters return both values unchanged.
 */
package fontGenerator;

public final class BMFontCommon {
    private final int lineHeight;
    private final int base;
    
    // The line number is accepted but not stored.
    public BMFontCommon(final int line, final int lineHeight, final int base) {
        this.lineHeight = lineHeight;
        this.base = base;
    }
    
    public final int getLineHeight() {
        return this.lineHeight;
    }
    
    public final int getBase() {
        return this.base;
    }
}
