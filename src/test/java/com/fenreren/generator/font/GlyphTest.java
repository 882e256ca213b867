/*
 * Checks that a Glyph built from an image at 1, 2, 4 and 8 bits a pixel can be decoded, drawn back
 * onto a white image of the glyph's width and the font height, and rebuilt with the same bounds
 * and data. It also checks that a glyph from a blank image decodes to null, and that glyphs are
 * ordered by their code alone.
 */
package com.fenreren.generator.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A glyph's pixels at each depth, given back as the .ejf export draws them.
 */
public class GlyphTest {

	@Test
	public void decodedPixelsGiveBackTheSameGlyphAtEachDepth() {
		for (int bpp : new int[] {1, 2, 4, 8}) {
			Glyph glyph = new Glyph(0x41, TestFonts.glyph(3), bpp);
			BufferedImage image = new BufferedImage(glyph.width, TestFonts.SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			// The decoded image is placed at the glyph's bounds offset, so the rebuilt image lines
			// up with the source only if decode covers the area inside those bounds.
			graphics.drawImage(glyph.decode(), glyph.bounds.x, glyph.bounds.y, null);
			Glyph back = new Glyph(0x41, image, bpp);
			assertEquals(glyph.bounds, back.bounds);
			assertArrayEquals("bpp " + bpp, glyph.getData(), back.getData());
		}
		BufferedImage blank = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		blank.getGraphics().fillRect(0, 0, 4, 4);
		// A 4x4 image filled with the graphics context's default color must give a glyph whose
		// decode returns null.
		assertNull(new Glyph(0x20, blank, 1).decode());
	}

	@Test
	public void glyphsAreOrderedByTheirCode() {
		Glyph a = new Glyph(0x41, TestFonts.glyph(0), 1);
		assertEquals(0, a.compareTo(a));
		// The same code with a different image compares equal, so the pixels play no part in the
		// order.
		assertEquals(0, a.compareTo(new Glyph(0x41, TestFonts.glyph(1), 1)));
		assertTrue(a.compareTo(new Glyph(0x42, TestFonts.glyph(0), 1)) < 0);
		assertTrue(new Glyph(0x42, TestFonts.glyph(0), 1).compareTo(a) > 0);
	}
}
