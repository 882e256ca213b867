package fontGenerator;

/**
 * Checked error for a malformed font description. The message carries the reason.
 */
public final class fontGeneratorFontFormatException extends Exception {
    public fontGeneratorFontFormatException(final String message) {
        super(message);
    }
    
    /**
     * The line number is not kept and does not appear in the message.
     */
    public fontGeneratorFontFormatException(final String message, final int line) {
        super(message);
        Integer.valueOf(line);
    }
}
