/*
 * Builds the font message table, a 28-slot array indexed by messageId. It starts with the first
 * eight base messages and adds the font texts in the higher slots.
 */
package fontGenerator;

public final class FontMessages extends Messages {
	
	/**
	 * @return the message descriptions, the first ones being the base messages.
	 */
	protected static String[] getMessages() {
		String[] messages = new String[28];
		// Only eight base entries are copied, so getBaseMessages must return at least eight or
		// arraycopy throws.
		System.arraycopy(Messages.getBaseMessages(), 0, messages, 0, 8);
		// This overwrites the copied base text, so id 6, which resourceNotFound sets, reads
		// "Invalid font path" in font messages.
		messages[6] = "Invalid font path";
		// The doubled backslash keeps \0 and \1 as literal placeholder text in the message rather
		// than a NUL character.
		messages[8] = "Specified format is invalid: '\\0'";
		messages[9] = "Specified endianness is invalid: '\\0'. Valid values are 'big' and 'little'.";
		messages[10] = "Invalid font format\\0";
		messages[11] = "There is no character in the font file.";
		messages[12] = "There is no identifier in the font file.";
		messages[13] = "Font's width is invalid.";
		messages[14] = "Font's height is invalid.";
		messages[15] = "Characters bitmap's addresses are not specified.";
		messages[16] = "Characters bitmap are not specified.";
		messages[17] = "Only 1, 2, 4 or 8 bits per pixel is supported.";
		messages[18] = "This range is invalid: \\0";
		messages[23] = "Dynamic styles are not supported. Only a PLAIN font can be encoded.";
		messages[24] = "Underlined style is not supported. Only a BOLD and ITALIC font can be set.";
		messages[19] = "There are too many identifiers (\\0). Maximum value is \\1.";
		messages[20] = "The descriptor name is too long (\\0 characters). Maximum size is \\1.";
		messages[21] = "There are too many ranges (maximum is \\0). Cut your font (ejf) in two files.";
		messages[22] = "Cannot create immutables file: \\0.";
		
		return messages;
	}
}
