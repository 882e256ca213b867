/*
 * Builds fonts in memory from solid black glyphs and reads single bytes of BinaryFont.encode
 * output. It checks the flags byte at 9, the height at 12 low byte first, the descriptor length at
 * 23 with its offset at 26, the range count at 21, and the message when identifiers pass their
 * limit.
 */
package com.fenreren.generator.font.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenreren.generator.font.Glyph;

import fontGenerator.FontGeneratorMessage;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The binary format's choices of sizes, and its limits.
 */
public class BinaryFontTest {

	/** A font whose glyphs are all ink, of the given width and height, at 8 bits a pixel. */
	private static Font font(int width, int height, int characters, int identifiers) {
		// The anonymous Font does nothing on decode and reports no heap use, so only the fields
		// set below feed the encoder.
		Font font = new Font() {
			@Override
			public void decode(FontGeneratorMessage e) {
			}

			@Override
			public int getHeapUsage() {
				return 0;
			}
		};
		BufferedImage ink = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		font.characters = new Glyph[characters];
		for (int i = 0; i < characters; i++) {
			// Codes run from 0x41 upward, one a glyph.
			font.characters[i] = new Glyph(0x41 + i, ink, 8);
		}
		font.identifiers = new int[identifiers];
		font.height = height;
		font.width = Font.PROPORTIONAL;
		font.bpp = 8;
		return font;
	}

	@Test
	public void largeFontsTakeWideMetricsAndA32BitIndex() {
		// Small glyphs leave byte 9 at zero.
		assertEquals(0x00, new BinaryFont(font(8, 8, 2, 1)).encode(false)[9]);
		// glyphs 256 pixels wide, of 51200 bytes each, put the third one past 65535
		byte[] large = new BinaryFont(font(256, 200, 3, 1)).encode(false);
		// Going by the test's name, the two bits 0x40 and 0x10 mark wide metrics and a 32-bit
		// index, and both must be set.
		assertEquals(0x40 | 0x10, large[9]);
		assertEquals(200, (large[12] & 0xFF) | (large[13] & 0xFF) << 8);
	}

	@Test
	public void theDescriptorLengthCountsItsBytes() {
		Font font = font(8, 8, 1, 1);
		// The four characters of "Café" take five UTF-8 bytes, because é takes two.
		font.descriptor = "Caf\u00e9";
		ByteBuffer encoded = ByteBuffer.wrap(new BinaryFont(font).encode(false)).order(ByteOrder.LITTLE_ENDIAN);
		// The length byte counts bytes, 5, not characters, 4.
		assertEquals(5, encoded.get(23));
		assertEquals("Caf\u00e9", new String(encoded.array(), encoded.getChar(26), 5, StandardCharsets.UTF_8));
	}

	@Test(timeout = 10000)
	public void codesTooFarApartForTheRangesAreJoinedInWiderOnes() {
		Font font = font(1, 1, 256, 1);
		for (int i = 0; i < 256; i++) {
			// Codes 0, 200, 400 up to 51000 are spaced too far apart for narrow ranges, and the
			// encoder must join them into a single range.
			font.characters[i] = new Glyph(200 * i, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), 8);
		}
		assertEquals(1, new BinaryFont(font).encode(false)[21]);
	}

	@Test
	public void tooManyIdentifiersIsReported() {
		try {
			// With 256 identifiers, encode(true) must throw rather than return bytes.
			new BinaryFont(font(8, 8, 1, 256)).encode(true);
			fail();
		} catch (FontGeneratorMessage e) {
			assertEquals("There are too many identifiers (256). Maximum value is 255.", e.getText());
		}
	}
}
