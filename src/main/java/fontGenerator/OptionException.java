package fontGenerator;

/**
 * The error of a command-line option that is unknown or has no value.
 */
public final class OptionException extends GeneratorMessage {
	
	public OptionException(String option) {
		// Id 4 is the unknown-option description, and the option fills its \0 mark.
		this.messageId = 4;
		this.arguments = new String[] {option};
	}
}
