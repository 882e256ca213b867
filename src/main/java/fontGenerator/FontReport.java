package fontGenerator;

/**
 * The report of the font generator, whose part positions are font generator messages.
 */
public final class FontReport extends MessagePrinter {
	
	@Override
	public final GeneratorMessage createMessage(int line, int column, boolean warning) {
		return FontGeneratorMessage.createAt(line, column, warning);
	}
}
