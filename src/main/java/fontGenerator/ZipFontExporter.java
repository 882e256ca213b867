package fontGenerator;

import com.fenreren.generator.font.format.FntProjectFont;
import com.fenreren.generator.font.format.Font;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ZipFontExporter extends FontConverter {
	
	public ZipFontExporter(String fontName, String fileToGen) {
		super(fontName, fileToGen);
	}
	
	/**
	 * Generates a zip file containing a header and each character of the font of the form '0xX...XX',
	 * where the number of hexadecimal figures is given by the identifier of the last character.
	 * Returns null if the temporary directory cannot be created.
	 */
	@Override
	protected final Font convert(Font f) {
		// All conversion works on the FntProjectFont wrapper, and the wrapper is what gets
		// returned, not the original f.
		final Font font = new FntProjectFont(f);
		final File file = new File(getOutputPath());

		/*
		 * We iterate on each character to create an image that represents it. We then write each PNG image in the ZIP file as a new entry.
		 * The name of each entry is '0xX...XX', where X... is the identifier of a character.
		 */
		try (FileOutputStream fos = new FileOutputStream(file); ZipOutputStream zos = new ZipOutputStream(fos);) {
			
			// h stays 0 when there are no characters, and then names use no padding.
			int width, line, h = 0;
			BufferedImage image;
			Graphics gr;
			File file2;
			
			final String tmp = System.getProperty("java.io.tmpdir") + File.separator + "fontgen";
			
			file2 = new File(tmp);
			// Returning null here leaves an output zip that has already been created but is empty
			// or incomplete.
			if (!file2.exists() && !file2.mkdirs()) {
				return null;
			}
			
			final com.fenreren.generator.font.Glyph[] characters = font.characters;
			/*
			 * The number of figures which represents a character is given by the last identifier.
			 */
			if (characters.length != 0) {
				// The padding width comes from the last character's identifier, which assumes
				// identifiers are in ascending order. For example, a last id of 0x1F4 gives h = 3,
				// so id 0x41 becomes "0x041".
				h = Integer.toHexString(characters[characters.length - 1].code).length();
			}
			/*
			 * Gets the width and the height of the font.
			 */
			width = font.width;
			line = font.height;
			
			final Random random = new Random(System.currentTimeMillis());
			// The random prefix separates the temp file names of concurrent runs that share the
			// same tmp directory.
			final String randomValue = Integer.toString(
					random.nextInt((int) (System.currentTimeMillis() & 0x7FFFFFFF)));
			
			final String parentFile = tmp + File.separator;
			
			final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder builder = docFactory.newDocumentBuilder();
			final Document doc = builder.newDocument();
			final Element root = doc.createElement("FontGenerator");
			
			final Element informations = doc.createElement("Informations");
			informations.setAttribute("Version", "2.0");
			informations.setAttribute("Vendor", "ExampleVendor");
			
			final Element header = doc.createElement("FontProperties");
			// The last 4 characters are removed as an extension, for example "arial.zip" becomes
			// "arial". A name shorter than 4 characters throws.
			header.setAttribute("Name", file.getName().substring(0, file.getName().length() - 4));
			header.setAttribute("Height", String.valueOf(line));
			header.setAttribute("Width", String.valueOf(width));
			header.setAttribute("Baseline", String.valueOf(font.baseline + 1));
			header.setAttribute("Space", String.valueOf(font.space));
			
			final int styles = font.styles;
			final int filters = font.filters;
			final boolean bold = (styles & 1) == 1;
			final boolean italic = (styles & 2) == 2;
			final boolean underlined = (styles & 4) == 4;
			final boolean boldFilter = (filters & 1) == 1;
			final boolean italicFilter = (filters & 2) == 2;
			final boolean underlinedFilter = (filters & 4) == 4;
			
			// Plain when every style is a filter
			String style = "";
			// "p" is added when each style bit equals its filter bit. The style letters are still
			// appended afterwards, so bold with a bold filter gives "pb".
			if (bold == boldFilter && italic == italicFilter && underlined == underlinedFilter) {
				style = "p";
			}
			if (bold) {
				style += "b";
			}
			if (italic) {
				style += "i";
			}
			if (underlined) {
				style += "u";
			}
			header.setAttribute("Style", style);
			
			String filter = "";
			if (boldFilter) {
				filter += "b";
			}
			if (italicFilter) {
				filter += "i";
			}
			if (underlinedFilter) {
				filter += "u";
			}
			header.setAttribute("Filter", filter);
			
			// Identifiers are appended in reverse array order.
			for (int k = font.identifiers.length - 1; k >= 0; k--) {
				final Element identifier = doc.createElement("Identifier");
				identifier.setAttribute("Value", String.valueOf(font.identifiers[k]));
				header.appendChild(identifier);
			}
			
			final Element cproperties = doc.createElement("FontCharacterProperties");
			
			/*
			 * We write an image of each character in a file, which is also added to the ZIP archive with the identifier as name.
			 */
			for (int i = 0; i < characters.length; i++) {
				final com.fenreren.generator.font.Glyph ch = characters[i];
				final BufferedImage glyph = ch.decode();
				
				/*
				 * Gets the width of the current character
				 */
				final int charWidth = width == -1 ? ch.width : width;
				
				// Width or height values of 0 or less make BufferedImage throw.
				image = new BufferedImage(charWidth, line, BufferedImage.TYPE_INT_RGB);
				gr = image.createGraphics();
				/**
				 * Sets the background color to white.
				 */
				gr.setColor(Color.WHITE);
				gr.fillRect(0, 0, charWidth, line);
				/**
				 * Set graphics color to black.
				 */
				gr.setColor(Color.BLACK);
				gr.drawImage(glyph, ch.bounds.x, ch.bounds.y, null);
				gr.dispose();
				
				/**
				 * Convert the number of the current character to an hexadecimal string.
				 */
				final String str = toHexName(ch.code, h);
				final String filePath = parentFile + randomValue + "_" + str;
				file2 = new File(filePath);
				
				/*
				 * Writes the image in a 'tmp' file
				 */
				ImageIO.write(image, "png", file2);
				image.flush();
				
				// Each glyph is written to a temp PNG and copied in, because the entry name is the
				// hex id while the temp name is prefixed to avoid collisions.
				zos.putNextEntry(new ZipEntry(str));
				try (final FileInputStream in = new FileInputStream(file2);
				final DataInputStream data = new DataInputStream(in);){
					//Then we add the data to the ZIP file.
					final byte[] d = new byte[data.available()];
					data.readFully(d);
					zos.write(d);
				} finally {
					// The entry is closed even if the copy fails, so the zip stream stays
					// consistent before the exception propagates.
					zos.closeEntry();
				}
				
				file2.delete();
				
				/**
				 * add the information to the XML file
				 */
				final Element character = doc.createElement("Character");
				character.setAttribute("Index", str);
				character.setAttribute("LeftSpace", "0");
				character.setAttribute("RightSpace", "0");
				
				cproperties.appendChild(character);
				
			}
			
			// The root is attached only after all characters have been processed, and it is
			// written as a final "Header" entry after the glyph entries.
			doc.appendChild(root);
			root.appendChild(informations);
			root.appendChild(header);
			root.appendChild(cproperties);

			/*
			 * Writes the header to the zip archive
			 */
			// Creates a transformer factory
			final TransformerFactory transformerFactory = TransformerFactory.newInstance();
			final Transformer transformer = transformerFactory.newTransformer();
			
			final StreamResult res = new StreamResult(new ByteArrayOutputStream());
			
			transformer.transform(new DOMSource(doc), res);
			
			/*
			 * To zip the XML file.
			 */
			zos.putNextEntry(new ZipEntry("Header"));
			// toString and getBytes use the platform default charset.
			zos.write(res.getOutputStream().toString().getBytes());
			zos.closeEntry();
		} catch (TransformerException | ParserConfigurationException e) {
			// The cause is dropped, so the thrown IOException has no message and no cause.
			throw rethrow(new IOException());
		} catch (IOException e) {
			throw rethrow(e);
		}
		return font;
	}
	
	/**
	 * Converts an integer to an hexadecimal string which starts with '0x', and concerning at least h
	 * hexadecimal figures, which are completed with zeros at the begining.
	 */
	private static String toHexName(final int i, final int h) {
		final String str = Integer.toHexString(i);
		int iterator = str.length();
		final StringBuilder sb = new StringBuilder();
		sb.append("0x");
		// Zeros are added until h digits are reached. Longer values are not truncated; for
		// example, i = 0x1234 with h = 2 gives "0x1234".
		while (iterator < h) {
			sb.append("0");
			iterator++;
		}
		sb.append(str);
		return sb.toString();
	}
	
	/**
	 * Throws the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
