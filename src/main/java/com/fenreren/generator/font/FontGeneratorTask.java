package com.fenreren.generator.font;

import com.fenreren.generator.ResourcesGeneratorTask;
import com.fenreren.product.Product;

import fontGenerator.FormatOptions;

/**
 * The Ant task of the font generator: the attributes of ResourcesGeneratorTask, with the byte
 * order and the format of the converted fonts.
 */
public final class FontGeneratorTask extends ResourcesGeneratorTask {

	/**
	 * The setters below cast getOptions() to FormatOptions, so options of any other type make them
	 * throw ClassCastException.
	 */
	@Override
	protected final Product newProduct() {
		return new FontGenerator();
	}

	/**
	 * @param endianness "big" or "little"
	 */
	public void setEndianness(String endianness) {
		((FormatOptions) getOptions()).endianness = endianness;
	}

	/**
	 * @param format 0 for a .ejf font, another number for the binary format
	 */
	public void setFormat(String format) {
		((FormatOptions) getOptions()).format = format;
	}
}
