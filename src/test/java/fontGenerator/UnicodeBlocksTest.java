/*
 * Checks UnicodeBlocks.addRanges and addFilteredRanges. It covers how codes and ranges are read,
 * how malformed text fails, and how block names are found and filtered into the range list.
 */
package fontGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The ranges part of a declaration: codes, ranges and block names.
 */
public class UnicodeBlocksTest {

	private static String text(ArrayList ranges) {
		StringBuilder text = new StringBuilder();
		for (Object range : ranges) {
			// The list is raw, so each item is cast to CodePointRange.
			CodePointRange r = (CodePointRange) range;
			text.append(r.start).append('-').append(r.end).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void codesAndRangesAreReadInEveryNotation() throws ParseException {
		ArrayList ranges = new ArrayList();
		UnicodeBlocks.addRanges(ranges, "65, 0x61-0x7A, -0x30, 0x31-, #40, , 010");
		// Ranges come out in the reverse of their order in the text. 010 reads as octal 8 and #40
		// as hex 64, an open end gives a single code, and the empty item is skipped.
		assertEquals("8-8 64-64 49-49 48-48 97-122 65-65", text(ranges));
	}

	@Test
	public void aMalformedRangeIsAParseError() {
		for (String range : new String[] {"1-2-3", "0x4G", "A-Z"}) {
			try {
				UnicodeBlocks.addRanges(new ArrayList(), range);
				fail(range);
			} catch (ParseException e) {
				// The parse error's message is the whole malformed range text.
				assertEquals(range, e.getMessage());
			}
		}
	}

	@Test
	public void blocksAreFoundByNameWhateverTheCaseAndFilteredByTheIndexOfTheirRanges() throws ParseException {
		ArrayList ranges = new ArrayList();
		assertTrue(UnicodeBlocks.addFilteredRanges(ranges, "Basic_Latin", null));
		assertTrue(UnicodeBlocks.addFilteredRanges(ranges, "basic_latin", "0"));
		// After both calls, 0-127 is in the list once.
		assertEquals("0-127", text(ranges));
		assertTrue(UnicodeBlocks.addFilteredRanges(ranges, "cyrillic", "1"));
		// Cyrillic under index 1 is found, so the call returns true, but it adds no range.
		assertEquals("0-127", text(ranges));
		// A code is not a block name, so the call returns false.
		assertFalse(UnicodeBlocks.addFilteredRanges(ranges, "0x41", null));
	}
}
