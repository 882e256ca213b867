/*
 * Font-specific message whose builder-style setters pick a messageId, an index into the font
 * message table, and set the argument strings for its placeholders. Each setter changes this
 * instance and returns it, so a message is made with create or createAt and then configured by one
 * setter call. getHeader and getDescriptions replace the RESGEN header and the base table with
 * font versions.
 */
package fontGenerator;

public class FontGeneratorMessage extends GeneratorMessage {
	
	private FontGeneratorMessage(boolean warning) {
		super(warning);
	}
	
	private FontGeneratorMessage(int start, int end,
			boolean warning) {
		super(start, end, warning);
	}
	
	/**
	 * Returned as the base type, so callers chaining a font-only setter such as missingHeight need
	 * a cast.
	 */
	public static GeneratorMessage createAt(int start, int end,
			boolean warning) {
		return new FontGeneratorMessage(start, end, warning);
	}
	
	public static FontGeneratorMessage create(boolean warning) {
		return new FontGeneratorMessage(warning);
	}
	
	@Override
	public final String getHeader() {
		final StringBuilder text = new StringBuilder(
				"FONT GENERATOR ");
		text.append(this.warning ? "WARNING" : "ERROR");
		return text.toString();
	}
	
	@Override
	public final String[] getDescriptions() {
		return FontMessages.getMessages();
	}
	
	/**
	 * The "." argument fills the \0 of message 10, so the text reads "Invalid font format.".
	 */
	public final GeneratorMessage unsupportedFormat() {
		this.messageId = 10;
		this.arguments = new String[] {"."};
		return this;
	}
	
	/**
	 * The name fills the \0 of message 18, for example "This range is invalid: 0x20-0x7F".
	 */
	public final GeneratorMessage parseError(String name) {
		this.messageId = 18;
		this.arguments = new String[] {name};
		return this;
	}
	
	/**
	 * This setter and characterNotFound change only the id, so any arguments set earlier are kept.
	 */
	public final GeneratorMessage missingHeight() {
		this.messageId = 14;
		return this;
	}
	
	public final GeneratorMessage characterNotFound() {
		this.messageId = 16;
		return this;
	}
	
	public final GeneratorMessage withReason(String reason) {
		// A null reason is replaced by "Unknown error", so message 22 always has text after the
		// colon.
		this.messageId = 22;
		this.arguments = new String[] {reason == null ? "Unknown error" : reason};
		return this;
	}
	
	/**
	 * The caller's value is used directly as the id, and min and max become the first and second
	 * arguments; withRange(20, 40, 32) reads "The descriptor name is too long (40 characters).
	 * Maximum size is 32.".
	 */
	public final GeneratorMessage withRange(int value,
			long min, long max) {
		this.messageId = value;
		this.arguments = new String[] {Long.toString(min),
								Long.toString(max)};
		return this;
	}

}
