package fontGenerator;

/**
 * The descriptions of the messages that every generator shares, ids 0 to 7.
 */
public abstract class Messages {
	
	public static String[] getBaseMessages() {
		// Each call returns a new array. Ids are positions, so the order must not change:
		// OptionException relies on id 4.
		return new String[] {
				"The generation has failed.",
				"Neither a list file nor a list extension is given.",
				"Cannot write file \\0",
				"Cannot read file \\0",
				"Unknown option or option without a value: \\0",
				"File not found: \\0",
				"Resource not found.",
				"Too many parameters.",
		};
	}
}
