/*
 * Checks how message texts fill in their arguments and how DirectiveTokenizer splits a list into
 * lines. It also checks how formatContext marks the span of a message under its line, and how
 * print writes and then clears the collected messages.
 */
package fontGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Messages, their texts, and how the report places them in the list file.
 */
public class ErrorReportTest {

	@Test
	public void theTextHasTheArgumentsInPlaceOfTheirMarks() {
		FontGeneratorMessage message = FontGeneratorMessage.create(false);
		// Code 19 with the values 256 and 255 fills the two marks of the identifiers text.
		message.withRange(19, 256, 255);
		assertEquals("There are too many identifiers (256). Maximum value is 255.", message.getText());
		message.readError();
		// readError swaps the template but keeps the arguments, so its mark takes the first one,
		// 256.
		assertEquals("Cannot read file 256", message.getText());
		message.arguments = null;
		assertEquals("Cannot read file ", message.getText());
		// An unknown code, negative or not, falls back to the unexpected-error text with the code
		// in it.
		assertEquals("Unexpected error (-1).", new GeneratorMessage().withCode(-1).getText());
		assertEquals("Unexpected error (25).", message.withCode(25).getText());
	}

	@Test
	public void eachDeclarationIsALineAndItsPartIsMarkedUnderIt() {
		final char[] text = "a.ejf\r\n\r\n  b.ejf:0x4G\nc.ejf".toCharArray();
		final List<String> tokens = new ArrayList<String>();
		new DirectiveTokenizer(text) {
			@Override
			protected void onToken(String value, int startOffset, int endOffset) {
				tokens.add(value + "@" + startOffset + "-" + endOffset);
			}
		}.tokenize();
		// Offsets run from start to one past the end, across CRLF and LF endings. The blank line
		// gives no token, and leading spaces stay in the token.
		assertEquals("[a.ejf@0-5,   b.ejf:0x4G@9-21, c.ejf@22-27]", tokens.toString());

		ErrorReport report = new FontReport();
		// Offsets 17 to 20 are "0x4G" on the third line (the blank line counts), which starts at
		// 9, so four carets follow eight spaces.
		assertEquals("x.list:3\n  b.ejf:0x4G\n        ^^^^", report.formatContext(17, 20, text, "x.list"));
		assertEquals("x.list:4\nc.ejf\n^", report.formatContext(22, 22, text, "x.list"));
		// Without offsets only the list file name is given.
		assertEquals("x.list", report.formatContext(-1, -1, text, "x.list"));
	}

	@Test
	public void printingForgetsTheMessagesAndTellsWhetherThereWereErrors() {
		ErrorReport report = new FontReport();
		report.setSource("a.ejf".toCharArray(), "x.list");
		report.report(report.createMessage(0, 4, true).withCode(11));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A warning alone makes print return false.
		assertFalse(report.print(new PrintStream(out, true)));
		assertEquals("1 : FONT GENERATOR WARNING\nThere is no character in the font file.\nx.list:1\na.ejf\n^^^^^\n",
				out.toString());

		report.addError(null, null, new OptionException("-x"));
		assertTrue(report.hasErrors());
		assertTrue(report.print(new PrintStream(new ByteArrayOutputStream())));
		// print returns true when there were errors, then forgets them.
		assertFalse(report.hasErrors());
	}
}
