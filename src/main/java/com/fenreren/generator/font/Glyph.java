/*
 * Turns a rendered glyph image into a bitmap packed at grays bits per pixel, cropped to the
 * smallest rectangle holding every inked pixel, and can turn that bitmap back into an image. The
 * constructor derives thresholds from the bit count, computeBounds finds the crop using
 * pixelValue, encodeBitmap packs the rows with the same thresholds, and decode reverses the
 * packing. Glyphs sort by code.
 */
package com.fenreren.generator.font;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class Glyph implements Comparable {
	public final int code;
	private final byte[] data;
	/**
	 * Width of the whole input image, not of the cropped bounds.
	 */
	public final int width;
	/**
	 * decode assumes this still matches the rectangle the data was encoded with.
	 */
	public Rectangle bounds;
	private final int grays;

	public Glyph(int code, BufferedImage input, int grays) {
		this.code = code;
		this.grays = grays;
		width = input.getWidth();
		int levels = 1 << grays;
		// For grays 2, alphaMin is 256 / 8 = 32 and alphaStep is (256 - 64) / 2 = 96; grays 1 uses
		// 128 with no step.
		int alphaMin = grays == 1 ? 128 : 256 / (levels << 1);
		int alphaStep = grays == 1 ? 0 : (256 - 2 * alphaMin) / (levels - 2);
		int gray = (1 << grays) - 1;
		bounds = computeBounds(input, grays, gray, alphaMin, alphaStep);
		data = encodeBitmap(input, bounds, grays, gray, alphaMin, alphaStep);
	}

	private static Rectangle computeBounds(BufferedImage input, int grays, int gray, int alphaMin, int alphaStep) {
		int w = input.getWidth();
		int h = input.getHeight();
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = -1;
		int bottom = -1;
		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				if (pixelValue(input, x, y, grays, gray, alphaMin, alphaStep) == 0)
					continue;
				left = Math.min(x, left);
				top = Math.min(y, top);
				right = Math.max(x, right);
				bottom = Math.max(y, bottom);
			}
		}                               
		// With no inked pixel, left stays Integer.MAX_VALUE and right stays -1, so the width comes
		// out negative and the rectangle counts as empty.
		return new Rectangle(left, top, right - left + 1, bottom - top + 1);
	}

	private static byte[] encodeBitmap(BufferedImage input, Rectangle bounds, int grays, int gray, int alphaMin, int alphaStep) {
		if (bounds.isEmpty()) {
			return new byte[0];
		}
		int xVal = bounds.x;
		int yVal = bounds.y;
		int rowBits = bounds.width * grays;
		// Rounds the bit count up to whole bytes: width 5 at 2 bits is 10 bits, (10 + 7) & -8 =
		// 16, so 2 bytes per row.
		int rowBytes = (rowBits + 7 & -8) / 8;
		int bitsPerByte = 8;
		byte[] out = new byte[rowBytes * bounds.height];
		for (int y = yVal; y < yVal + bounds.height; ++y) {
			for (int x = xVal; x < xVal + bounds.width; ++x) {
				int offset = (y - yVal) * rowBytes + (x - xVal) * grays / bitsPerByte;
				// pixels fill each byte starting from the least significant bits
				int bitPos = bitsPerByte - ((bitsPerByte/grays - (x - xVal)%(bitsPerByte/grays) - 1) * grays + grays);
				out[offset] = (byte)(out[offset] | pixelValue(input, x, y, grays, gray, alphaMin, alphaStep) << bitPos);
			}
		}
		return out;
	}

	public final synchronized byte[] getData() {
		return this.data;
	}

	/**
	 * Gives back the pixels of the glyph within its bounds: each inked pixel in the gray of its
	 * level, black at the full level, and the others transparent.
	 *
	 * @return the pixels, or null when no pixel is inked.
	 */
	public final BufferedImage decode() {
		if (bounds.isEmpty()) {
			return null;
		}
		int gray = (1 << grays) - 1;
		int rowBytes = (bounds.width * grays + 7) / 8;
		BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < bounds.height; ++y) {
			for (int x = 0; x < bounds.width; ++x) {
				// the inverse of encodeBitmap and pixelValue
				int value = data[y * rowBytes + x * grays / 8] >> (x % (8 / grays) * grays) & gray;
				if (value != 0) {
					// Full level gives black; at 2 bits, value 2 gives 255 - 170 = 85, so
					// 0xFF555555.
					image.setRGB(x, y, 0xFF000000 | (255 - value * 255 / gray) * 0x010101);
				}
			}
		}
		return image;
	}

	private static int pixelValue(BufferedImage input, int x, int y, int grays, int gray, int alphaMin, int alphaStep) {
		// Reads only the lowest byte of the color, the blue channel; a darker pixel gives a higher
		// value.
		int pixel = input.getRGB(x, y) & 255;
		int value;
		if (grays == 1) {
			value = pixel < alphaMin ? gray : 0;
		} else if (grays == 8) {
			value = 255 - pixel;
		} else {
			// At 2 bits: 20 gives 3, 100 gives 3 - 68 / 96 - 1 = 2, 200 gives 3 - 168 / 96 - 1 =
			// 1, and 230, at least 224, gives 0.
			value = pixel < alphaMin ? gray : pixel >= 256 - alphaMin ? 0 : gray - (pixel - alphaMin)/alphaStep - 1;
		}
		return value;
	}

	@Override
	public int compareTo(Object object) {
		Glyph obj = (Glyph)object;
		// Integer.compare orders by ascending code without the overflow that subtraction could
		// cause.
		return Integer.compare(this.code, obj.code);
	}
}
