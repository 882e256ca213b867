/*
 * Checks FormatOptions.parse. It must return false for no arguments, set every field from its
 * option, and reject bad input with an OptionException.
 */
package com.fenreren.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fontGenerator.FormatOptions;
import fontGenerator.OptionException;

import org.junit.Test;

/**
 * The command-line options, as the font generator reads them.
 */
public class ProductOptionsTest {

	@Test
	public void flagsAndOptionsWithTheirValuesAreRead() {
		FormatOptions options = new FormatOptions();
		// An empty argument list is not a usable command line, so parse returns false.
		assertFalse(options.parse(new String[0]));
		assertTrue(options.parse(new String[] {"-istSpecialMode", "-list", "a.list", "-verboseLevel", "2",
				"-pathSeparator", ";", "-format", "0", "-outputFolder", "out"}));
		// The -istSpecialMode flag takes no value and turns on sanityCheck.
		assertTrue(options.sanityCheck);
		assertEquals("a.list", options.getList());
		assertEquals(2, options.verboseLevel);
		assertEquals(';', options.pathSeparator);
		assertEquals("0", options.format);
		assertEquals("out", options.outputFolder);
	}

	@Test
	public void anUnknownOptionOrAMissingValueIsAnOptionError() {
		// An unknown option, an option with no value, and a non-numeric value for a numeric option
		// all give the same message, naming the first argument.
		for (String[] args : new String[][] {{"-bogus", "x"}, {"-list"}, {"-verboseLevel", "two"}}) {
			try {
				new FormatOptions().parse(args);
				fail(args[0]);
			} catch (OptionException e) {
				assertEquals("Unknown option or option without a value: " + args[0], e.getText());
			}
		}
	}
}
