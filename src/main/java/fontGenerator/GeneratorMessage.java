/*
 * Base message with a warning flag, optional start and end source positions, and builder-style
 * setters that pick a messageId in the description table and set its arguments. Each setter
 * changes this instance and returns it. Subclasses replace the header and the table;
 * MessagePrinter reads the positions to print a source excerpt.
 */
package fontGenerator;

public class GeneratorMessage extends Message {
	
	/**
	 * Public and mutable; getHeader and isWarning read it on every call, so changing it changes
	 * the header wording.
	 */
	public boolean warning;
	
	public GeneratorMessage() {
		this(false);
	}
	
	protected GeneratorMessage(
			boolean isWarning) {
		// A start and end of -1 mean the message has no source position.
		this.end = -1;
		this.start = -1;
		this.warning = isWarning;
	}
	
	/**
	 * Read through getStart and getEnd when MessagePrinter formats the source context.
	 */
	private int start;
	private int end;
	
	protected GeneratorMessage(int start, int end,
			boolean warning) {
		this.start = start;
		this.end = end;
		this.warning = warning;
	}
	
	@Override
	public final int getStart() {
		return this.start;
	}
	
	@Override
	public final int getEnd() {
		return this.end;
	}
	
	@Override
	public String[] getDescriptions() {
		return Messages.getBaseMessages();
	}
	
	@Override
	public final boolean isSuccess() {
		if (this.warning) return false;
		return true;
	}
	
	@Override
	public final boolean isWarning() {
		return this.warning;
	}
	
	@Override
	public String getHeader() {
		final StringBuilder text = new StringBuilder("RESGEN ");
		text.append(this.warning ? "WARNING" : "ERROR");
		return text.toString();
	}
	
	/**
	 * Only the id goes back to 0; the arguments from earlier setters are kept.
	 */
	public final GeneratorMessage reset() {
		this.messageId = 0;
		return this;
	}
	
	public final GeneratorMessage readError(String fileToAdd) {
		this.messageId = 3;
		this.arguments = new String[] {fileToAdd};
		return this;
	}
	
	public final GeneratorMessage writeError(String msg) {
		this.messageId = 2;
		this.arguments = new String[] {msg};
		return this;
	}
	
	/**
	 * This uses the same id 3 as readError(file) but keeps any previous arguments rather than setting
	 * new ones.
	 */
	public final GeneratorMessage readError() {
		this.messageId = 3;
		return this;
	}
	
	public final GeneratorMessage fileNotFound(String value) {
		this.messageId = 5;
		this.arguments = new String[] {value};
		return this;
	}
	
	/**
	 * resourceNotFound and tooManyParameters leave the arguments untouched.
	 */
	public final GeneratorMessage resourceNotFound() {
		this.messageId = 6;
		return this;
	}
	
	public final GeneratorMessage tooManyParameters() {
		this.messageId = 7;
		return this;
	}
	
	/**
	 * Any int is accepted as the id, with no check against the length of the description table.
	 */
	public final GeneratorMessage withCode(int code) {
		this.messageId = code;
		return this;
	}
	
}
