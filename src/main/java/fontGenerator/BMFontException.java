/*
 * Checked exception for font-description errors; the constructor that takes a line number keeps
 * only the message and drops the line.
 */
package fontGenerator;

public final class BMFontException extends Exception {
    public BMFontException(final String message) {
        super(message);
    }
    
    public BMFontException(final String message, final int line) {
        super(message);
    }
}
