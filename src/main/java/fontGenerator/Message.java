package fontGenerator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message of the generator, reported or thrown. Its id selects one of its descriptions, in which
 * the marks \0, \1... are replaced by its arguments.
 */
public abstract class Message extends RuntimeException {
	
	public int messageId;
	
	public String[] arguments;
	
	public abstract int getStart();
	
	public abstract int getEnd();
	
	public abstract String[] getDescriptions();
	
	public abstract boolean isSuccess();
	
	public abstract boolean isWarning();
	
	public abstract String getHeader();
	
	/**
	 * @return the description of the id with the arguments in place of their marks (a mark with no
	 *         argument is dropped), or a plain text when the id has no description.
	 */
	public final String getText() {
		final String[] descriptions = getDescriptions();
		// An id outside the table, or one with no description, falls back to a fixed text that
		// shows the id.
		if (this.messageId < 0 || this.messageId >= descriptions.length || descriptions[this.messageId] == null) {
			return "Unexpected error (" + this.messageId + ").";
		}
		// A mark is a backslash and one digit, so only \0 to \9 exist, and "\12" is mark 1
		// followed by "2".
		final Matcher marks = Pattern.compile("\\\\(\\d)").matcher(descriptions[this.messageId]);
		return marks.replaceAll(mark -> {
			final int index = Integer.parseInt(mark.group(1));
			final boolean given = this.arguments != null && index < this.arguments.length;
			// quoteReplacement keeps any '$' and '\' in an argument literal.
			return Matcher.quoteReplacement(given ? this.arguments[index] : "");
		});
	}
}
