package fontGenerator;

/**
 * The report of the font generator, whose part positions are font generator messages.
 */
public final class FontReport extends MessagePrinter {
	
	@Override
	public final GeneratorMessage createMessage(int start, int end, boolean warning) {
		// Delegates to FontGeneratorMessage.createAt instead of the plain GeneratorMessage
		// constructor.
		return FontGeneratorMessage.createAt(start, end, warning);
	}
}
