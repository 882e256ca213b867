package fontGenerator;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages of a run, each with the text and the path it belongs to, and prints them.
 */
public class ErrorReport {
	
	/** A reported message, with the text and the path it belongs to. */
	private static final class Entry {
		final Message message;
		final char[] source;
		final String path;
		
		Entry(Message message, char[] source, String path) {
			this.message = message;
			this.source = source;
			this.path = path;
		}
	}
	
	/**
	 * Kept in report order, and print numbers them from 1.
	 */
	private final List<Entry> entries = new ArrayList<>();
	
	/** The text that the messages reported from now on belong to. */
	private char[] source;
	/**
	 * Both stay null until setSource is called, and report then records a null source and path.
	 */
	private String path;
	
	public final void setSource(char[] source, String path) {
		this.source = source;
		this.path = path;
	}
	
	/** Adds a message that belongs to the current text. */
	public final void report(Message message) {
		addError(this.path, this.source, message);
	}
	
	public final void addError(String path, char[] source, Message message) {
		this.entries.add(new Entry(message, source, path));
	}
	
	/**
	 * @return a message on the part of the current text from offset start to offset end.
	 */
	public GeneratorMessage createMessage(int start, int end, boolean warning) {
		// The base report positions messages with GeneratorMessage. Subclasses such as FontReport
		// override this.
		return new GeneratorMessage(start, end, warning);
	}
	
	public final boolean hasErrors() {
		for (Entry entry : this.entries) {
			// Warnings alone do not count as errors.
			if (!entry.message.isWarning()) return true;
		}
		return false;
	}
	
	/**
	 * Prints the messages and forgets them.
	 * 
	 * @return true if there were errors among them.
	 */
	public final boolean print(PrintStream out) {
		// Computed before the list is cleared below, since it reads that list.
		final boolean errors = hasErrors();
		for (int i = 0; i < this.entries.size(); i++) {
			final Entry entry = this.entries.get(i);
			printMessage(out, entry.message, i + 1, entry.source, entry.path);
		}
		// After clearing, a second call prints nothing and returns false.
		this.entries.clear();
		return errors;
	}
	
	public void printMessage(PrintStream console, Message message, int number, char[] source, String path) {
		// The base form prints only the number, header and text, and the source and path go
		// unused.
		console.println(number + " : " + message.getHeader() + " " + message.getText());
	}
	
	/**
	 * @return the path, the number of the line that holds offset start, that line, and a marker
	 *         under the part from start to end; the path alone for a message with no position.
	 */
	public final String formatContext(int start, int end, char[] source, String path) {
		// String.valueOf writes "null" for a null path.
		final StringBuilder context = new StringBuilder(String.valueOf(path));
		// A negative start means the message has no position.
		if (start < 0) return context.toString();
		final LineReader reader = new LineReader(source);
		int lineStart = 0;
		int number = 1;
		for (String line; (line = reader.readLine()) != null; number++) {
			final int next = lineStart + line.length() + reader.getTerminatorLength();
			// A line with no terminator is the last one, so a start past the end of the text still
			// lands on it. If the text ends with a terminator and start lies beyond it, only the
			// path is returned.
			if (start < next || reader.getTerminatorLength() == 0) {
				context.append(':').append(number).append('\n').append(line).append('\n');
				// Spaces from the line start up to start align the marker under the part.
				for (int i = lineStart; i < start; i++) context.append(' ');
				// The carets cover start..end inclusive, with at least one. For example, start 4
				// and end 6 on a line starting at 0 give four spaces and three carets.
				for (int i = start; i <= Math.max(start, end); i++) context.append('^');
				break;
			}
			lineStart = next;
		}
		return context.toString();
	}
}
