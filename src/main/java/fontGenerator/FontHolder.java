/*
 * Base for objects carrying a Font; toString adds the font's text to the default object text, or "
 * not initialized." when the font is null.
 */
package fontGenerator;

import com.fenreren.generator.font.format.Font;

/** Holds a font. */
public abstract class FontHolder {

	public final Font font;
	
	public FontHolder(Font f){
		this.font = f;
	}
	
	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder();
		s.append(super.toString());
		if (this.font == null) {
			s.append(" not initialized.");
		} else {
			s.append(this.font.toString());
		}
		return s.toString();
	}
	
}
