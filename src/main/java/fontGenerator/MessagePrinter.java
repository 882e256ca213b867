/*
 * Prints a message to a console as its number and header. Without source text it adds the file
 * name in brackets and prints the text indented. With source text it prints the text and then a
 * context excerpt from formatContext, using the message's start and end. Subclasses supply
 * createMessage.
 */
package fontGenerator;

import java.io.File;
import java.io.PrintStream;

public abstract class MessagePrinter extends ErrorReport {

	@Override
	public final void printMessage(PrintStream console,
			Message message, int number, char[] source,
			String path) {
		// The header is prefixed with the number of the message, for example "12 : RESGEN ERROR".
		console.print(number + " : " + message.getHeader());
		if (source == null) {
			if (path != null) {
				// Only the last path segment is shown, so "/a/b/font.ejf" prints " [font.ejf]".
				console.print(" [" + new File(path).getName() + "]");
			}
			console.println();
			console.println("\t" + message.getText());
			
		} else {
			console.println();
			console.println(message.getText());
			console.println(formatContext(message.getStart(), message.getEnd(), source, path));
		}
	}
	
	public abstract GeneratorMessage createMessage(
			int start, int end, boolean warning);
	
}
