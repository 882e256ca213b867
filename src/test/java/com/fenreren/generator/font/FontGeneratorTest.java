/*
 * Tests the command line of the font generator through TestFonts.run, which takes arguments in a
 * temporary folder and returns the exit code and the printed output. Each conversion writes
 * fonts.list and puts -list, -classpath and -outputFolder ahead of the test's options. The
 * converted fonts are read back with TestFonts.Header, as little-endian unless a test says
 * otherwise.
 */
package com.fenreren.generator.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenreren.generator.font.TestFonts.Header;
import com.fenreren.generator.font.TestFonts.Run;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line, run from the built jar as the README starts it.
 */
public class FontGeneratorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File file(String path) {
		return new File(temp.getRoot(), path);
	}

	/** Converts the fonts of the list, found in the folder cp, into the folder out. */
	private Run convert(String list, String... options) throws Exception {
		return convertInto("cp", "out", list, options);
	}

	private Run convertInto(String classpath, String out, String list, String... options) throws Exception {
		TestFonts.text(file("fonts.list"), list);
		// Paths are relative, which is why reports show the list as fonts.list.
		String[] args = {"-list", "fonts.list", "-classpath", classpath, "-outputFolder", out};
		// The fixed arguments come first and the test's options after, e.g. -list fonts.list
		// -classpath cp -outputFolder out -endianness little.
		String[] all = new String[args.length + options.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		return TestFonts.run(temp.getRoot(), all);
	}

	private Header header(String path) throws IOException {
		return new Header(file(path), ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void noArgumentPrintsTheBannerAndTheUsage() throws Exception {
		// With no argument, ProductOptions.parse returns false, so the banner and usage are
		// printed and the run ends with code 1.
		Run run = TestFonts.run(temp.getRoot());
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.startsWith("Font Generator - 1.0.0 - "));
		assertTrue(run.output, run.output.contains("-list file\n\tPath to list-file to process"));
	}

	@Test
	public void anUnknownOptionIsReportedBeforeTheUsage() throws Exception {
		Run run = TestFonts.run(temp.getRoot(), "-bogus", "x");
		assertEquals(1, run.exitCode);
		// The OptionException is message 4, with -bogus in place of \0, and is printed right
		// before the banner.
		assertTrue(run.output, run.output.contains("Unknown option or option without a value: -bogus\nFont Generator"));
	}

	@Test
	public void eachDeclaredFontIsConvertedInEitherByteOrder() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "AB");
		// -sanityCheck is a flag with no value, so -endianness still pairs with little.
		Run run = convert("fonts/a.ejf\n", "-sanityCheck", "-endianness", "little");
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("MEJ_FNT", header("out/fonts/a.ejf_raw").magic());
		assertEquals(TestFonts.SIZE, header("out/fonts/a.ejf_raw").height());

		// The second run overwrites out, and the height reads right only when the header is read
		// big-endian.
		assertEquals(0, convert("fonts/a.ejf\n", "-endianness", "big").exitCode);
		assertEquals(TestFonts.SIZE, new Header(file("out/fonts/a.ejf_raw"), ByteOrder.BIG_ENDIAN).height());
	}

	@Test
	public void ejfAndBMFontFontsAreRead() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "ABC");
		TestFonts.fnt(file("cp/fonts/b.fnt"), "AB");
		TestFonts.fnt(file("cp/c.fnt"), "BA");
		Run run = convert("fonts/a.ejf\nfonts/b.fnt\nc.fnt\n", "-endianness", "little");
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("65-67", header("out/fonts/a.ejf_raw").ranges());
		assertEquals("65-66", header("out/fonts/b.fnt_raw").ranges());
		assertEquals(TestFonts.SIZE, header("out/fonts/b.fnt_raw").height());
		// a font at the root of the class path finds its page too
		assertEquals("65-66", header("out/c.fnt_raw").ranges());
	}

	@Test
	public void onlyTheDeclaredCharactersAreKeptAtTheDeclaredDepth() throws Exception {
		for (String name : new String[] {"a", "b", "c", "d"}) {
			TestFonts.ejf(file("cp/fonts/" + name + ".ejf"), "ABC\u00e9");
		}
		// Each declaration gives the path, the characters and then the bits per pixel. 0x41-0x42
		// keeps 65 to 66 at the default depth 1. basic_latin drops é, U+00E9, which lies outside
		// that block. latin(0) keeps 65 to 67 at 8. 65 keeps A alone at 4.
		Run run = convert("fonts/a.ejf:0x41-0x42\nfonts/b.ejf:basic_latin:2\nfonts/c.ejf:latin(0):8\nfonts/d.ejf:65:4\n",
				"-endianness", "little");
		assertEquals(run.output, 0, run.exitCode);
		String[] ranges = {"65-66", "65-67", "65-67", "65-65"};
		int[] depths = {1, 2, 8, 4};
		for (int i = 0; i < depths.length; i++) {
			Header header = header("out/fonts/" + "abcd".charAt(i) + ".ejf_raw");
			assertEquals(ranges[i], header.ranges());
			assertEquals(depths[i], header.bpp());
			// the largest glyph is a full square, a row of SIZE pixels after 5 bytes of metrics
			assertEquals(5 + depths[i] * TestFonts.SIZE, header.maxEntryLength());
		}
	}

	@Test
	public void format0WritesAnEjfThatIsReadBackWithTheSameGlyphs() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "ABC");
		// Format 0 writes an .ejf instead of a raw file, into the folder ejf; copying it into back
		// makes a class path of its own.
		assertEquals(0, convertInto("cp", "ejf", "fonts/a.ejf::4\n", "-endianness", "little", "-format", "0").exitCode);
		file("back/fonts").mkdirs();
		Files.copy(file("ejf/fonts/a.ejf").toPath(), file("back/fonts/a.ejf").toPath());

		assertEquals(0, convertInto("cp", "out", "fonts/a.ejf::4\n", "-endianness", "little").exitCode);
		assertEquals(0, convertInto("back", "out2", "fonts/a.ejf::4\n", "-endianness", "little").exitCode);
		// Converting the original and the rewritten .ejf gives identical bytes, so format 0 keeps
		// every glyph the raw output holds.
		assertArrayEquals(Files.readAllBytes(file("out/fonts/a.ejf_raw").toPath()),
				Files.readAllBytes(file("out2/fonts/a.ejf_raw").toPath()));
	}

	@Test
	public void theOutputFileListsTheFontsThenTheHeapUsage() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "AB");
		TestFonts.fnt(file("cp/fonts/b.fnt"), "AB");
		assertEquals(0, convert("fonts/a.ejf\nfonts/b.fnt\n", "-endianness", "little", "-outputFile", "fonts.properties").exitCode);
		Properties properties = new Properties();
		try (FileReader in = new FileReader(file("fonts.properties"))) {
			properties.load(in);
		}
		// Both properties list b before a, the reverse of the list, with ':' between entries.
		assertEquals("/fonts/b.fnt_raw:/fonts/a.ejf_raw", properties.get("ej.microui.user.fonts"));
		assertEquals("fonts/b.fnt_raw:fonts/a.ejf_raw", properties.get("fonts.resources"));
		// The heap usage is 5 + SIZE, the largest entry of a font at 1 bit per pixel, as in the
		// depth test above.
		assertEquals(String.valueOf(5 + TestFonts.SIZE), properties.get("fonts.heap.usage"));
		String text = new String(Files.readAllBytes(file("fonts.properties").toPath()));
		// The heap usage line must be written after both font lists.
		assertTrue(text.indexOf("fonts.heap.usage") > text.indexOf("fonts.resources"));
		assertTrue(text.indexOf("fonts.heap.usage") > text.indexOf("ej.microui.user.fonts"));
	}

	@Test
	public void aSecondRunUsesTheCacheAndRemovesStaleFiles() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "AB");
		TestFonts.ejf(file("cp/fonts/b.ejf"), "AB");
		String list = "fonts/a.ejf\nfonts/b.ejf\n";
		String a = file("out/fonts/a.ejf_raw").getPath();
		String b = file("out/fonts/b.ejf_raw").getPath();
		// At verboseLevel 1, each font that is converted prints Converting and its output path.
		assertTrue(convert(list, "-endianness", "little", "-verboseLevel", "1").output.contains("Converting " + a));
		// stale.txt was not written by the generator, so the second run must delete it.
		File stale = TestFonts.text(file("out/stale.txt"), "stale");

		Run second = convert(list, "-endianness", "little", "-verboseLevel", "1");
		assertTrue(second.output, second.output.contains("Using cached " + a));
		assertTrue(second.output, second.output.contains("Using cached " + b));
		assertFalse(stale.exists());
		assertTrue(new File(a).exists());

		// Adding C to a's glyphs makes only a be converted again, while b stays cached.
		TestFonts.ejf(file("cp/fonts/a.ejf"), "ABC");
		Run third = convert(list, "-endianness", "little", "-verboseLevel", "1");
		assertTrue(third.output, third.output.contains("Converting " + a));
		assertTrue(third.output, third.output.contains("Using cached " + b));
		assertEquals("65-67", header("out/fonts/a.ejf_raw").ranges());
	}

	@Test
	public void badDeclarationsAreReportedUnderTheirPart() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "A");
		TestFonts.text(file("cp/fonts/t.txt"), "");
		// Each line holds one fault: a file that is not a font, a missing font, a bad hex digit, a
		// depth of 3, and a fourth part.
		Run run = convert("fonts/t.txt\nfonts/missing.ejf\nfonts/a.ejf:0x4G\n  fonts/a.ejf:65:3\nfonts/a.ejf:65:1:x\n",
				"-endianness", "little");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("Invalid font format.\nfonts.list:1\nfonts/t.txt\n^^^^^^^^^^^\n"));
		assertTrue(run.output, run.output.contains("Invalid font path\nfonts.list:2\nfonts/missing.ejf\n^^^^^^^^^^^^^^^^^\n"));
		// The marker starts under the faulty part: 'fonts/a.ejf:' is 12 characters, so 12 spaces
		// come first, and 4 carets cover 0x4G because the end offset is inclusive.
		assertTrue(run.output, run.output.contains("This range is invalid: 0x4G\nfonts.list:3\nfonts/a.ejf:0x4G\n            ^^^^\n"));
		// The two leading spaces are kept in the line shown, so the caret under 3 sits after 17
		// spaces.
		assertTrue(run.output, run.output.contains("Only 1, 2, 4 or 8 bits per pixel is supported.\nfonts.list:4\n"
				+ "  fonts/a.ejf:65:3\n                 ^\n"));
		assertTrue(run.output, run.output.contains("Too many parameters.\nfonts.list:5\nfonts/a.ejf:65:1:x\n                 ^\n"));
	}

	@Test
	public void aBadFormatOrEndiannessIsAnError() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "A");
		// The format must be a number and the endianness big or little; each bad value is quoted
		// in the error, and the run ends with code 1.
		Run format = convert("fonts/a.ejf\n", "-endianness", "little", "-format", "x");
		assertEquals(1, format.exitCode);
		assertTrue(format.output, format.output.contains("Specified format is invalid: 'x'"));
		Run endianness = convert("fonts/a.ejf\n", "-endianness", "middle");
		assertEquals(1, endianness.exitCode);
		assertTrue(endianness.output, endianness.output.contains("Specified endianness is invalid: 'middle'"));
	}
}
