/*
 * Wraps a font loaded from a file together with its code point ranges, description, path and
 * status message. The constructor also stores the requested bits per pixel directly on the passed
 * Font, so that object is changed for everyone who holds it. toString adds the file path to the
 * holder's text when a path is set.
 */
package fontGenerator;

import com.fenreren.generator.font.format.Font;

public final class FontFile extends FontHolder {

	public final CodePointRange[] ranges;
	
	public final String description;
	
	private final String filePath;
	
	public final FontGeneratorMessage status;

	public FontFile(Font f, String filePath,
			CodePointRange[] ranges, int bpp, String descriptor,
			FontGeneratorMessage status, String forcedName) {
		super(f);
		this.ranges = ranges;
		f.bpp = bpp;
		this.filePath = filePath;
		this.description = descriptor;
		this.status = status;
	}
	
	/**
	 * @return the filePath
	 */
	public final String getFilePath() {
		return this.filePath;
	}

	
	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder();
		s.append(super.toString());
		if (this.filePath != null) {
			s.append("\n\t- file = " + this.filePath);
		}
		return s.toString();
	}
}
