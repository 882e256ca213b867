/*
 * Records generated font paths in two files in an output directory. The first is a list file
 * naming generated_fonts.data, written once per instance. The second is that data file: an XML
 * immutables document whose single string entry, ej.microui.fonts.list, holds every added path
 * joined by ':'. The DOM document stays in memory across addFonts calls and the whole file is
 * rewritten after each change, so paths accumulate only within one writer instance. Static helpers
 * turn a separator-delimited path list into jar or directory sources and read the endianness
 * option.
 */
package fontGenerator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GeneratedFontsWriter {
	
	/**
	 * Generates the source(s) object from their path(s).
	 * 
	 * @param pathsList
	 *            The list of paths separated by the separator character.
	 * @param separator
	 *            The particular character that separates path strings in the
	 *            given {@code pathsList} string.
	 * @return a new array of newly created Source objects. The length of this
	 *         array can differ from the input path list (e.g. invalid path are
	 *         ignored...)
	 */
	public static Source[] parseSources(String pathsList, char separator) {
		final String[] sourcesPaths = toSourcesPaths(pathsList, separator);
		final ArrayList<Source> sources = new ArrayList<Source>();
		// Path order is kept; paths that do not exist, and existing files that are not jars, are
		// dropped.
		for (String path : sourcesPaths) {
			final File file = new File(path);
			if (file.exists()) {
				Source newSource = null;
				// Jars are detected by suffix alone, and this check comes before isDirectory, so a
				// directory named x.jar becomes a JarSource.
				if (path.endsWith(".jar")) {
					newSource = new JarSource(file);
				} else if (file.isDirectory()) {
					newSource = new DirectorySource(file);
				}
				if (newSource != null) {
					sources.add(newSource);
				}
			}
		}
		final Source[] result = sources.toArray(new Source[sources.size()]);
		return result;
	}
	
	/**
	 * Splits the paths list with the separator and drops the empty paths.
	 */
	private static String[] toSourcesPaths(String pathsList, char separator) {
		// String.split removes trailing empty strings but keeps leading and inner ones, so
		// ";a;;b;" gives ["", "a", "", "b"], which the loops below reduce to ["a", "b"].
		final String[] paths = pathsList.split(String.valueOf(separator));
		int count = 0;
		for (String path : paths) {
			if (path.length() != 0) count++;
		}
		// When no path is empty, the split array is returned without copying.
		if (count == paths.length) return paths;
		final String[] nonEmptyPaths = new String[count];
		int index = 0;
		for (String path : paths) {
			if (path.length() != 0) nonEmptyPaths[index++] = path;
		}
		return nonEmptyPaths;
	}
	
	/**
	 * Directory where the generated files are written.
	 */
	private final File directory;
	
	/**
	 * Set after the list file is first written, so later addFonts calls do not rewrite it.
	 */
	private boolean listWritten;
	
	/**
	 * Also serves as the sign that the XML skeleton exists: saveDocument sets it through
	 * getDataFile, so after the first save the creation block in addFonts is skipped.
	 */
	private File dataFile;
	
	/**
	 * Built once by getDocument and reused, so each save writes every path added so far.
	 */
	private Document document;
	
	/**
	 * Creates the output directory and any missing parents when it is absent.
	 */
	public GeneratedFontsWriter(String generatedDir) {
		this.directory = new File(generatedDir);
		if (!this.directory.exists()) {
			this.directory.mkdirs();
		}
	}
	
	public void addFonts(FontConverter[] fonts) throws IOException {
		// Returning early on an empty array writes no file and keeps buildPathList from reading
		// fonts[-1].
		if (fonts.length == 0)
			return;
		
		if (!this.listWritten) {
			PrintWriter out = null;
			try {
				
				File immutablesList = new File(this.directory, "generated_fonts.immutables.list");
				out = new PrintWriter(immutablesList);
				out.println("generated_fonts.data");
			} finally {
				if (out != null) out.close();
			}
			this.listWritten = true;
		}
		
		if (this.dataFile == null) {
			// create data file
			try {
				Document doc = getDocument();
				// The added fragment becomes the root of the file.
				Element root = doc.createElement("immutables");
				doc.appendChild(root);
				Element str = doc.createElement("string");
				root.appendChild(str);
				Attr id = doc.createAttribute("id");
				id.setNodeValue("ej.microui.fonts.list");
				str.setAttributeNode(id);
				// The value attribute starts with an empty value; the isEmpty check below relies
				// on that for the first batch.
				Attr value = doc.createAttribute("value");
				str.setAttributeNode(value);
				Attr priv = doc.createAttribute("private");
				priv.setNodeValue("false");
				str.setAttributeNode(priv);
				saveDocument();
			} catch (Throwable e) {
				throw new IOException("Cannot create .data file", e);
			}
		}
		
		// add a font to the data file
		final String paths = buildPathList(fonts);
		try {
			final Document doc = getDocument();
			// Depends on the shape built above: the document's first child is the immutables
			// element, and its first child is the string element.
			final Node immutables = doc.getFirstChild();
			
			final Node value = immutables.getFirstChild();
			final NamedNodeMap attributes = value.getAttributes();
			final Attr valueAttribute = (Attr) attributes.getNamedItem("value");
			final String previous = valueAttribute.getNodeValue();
			// For example, a first batch "/a.ejf:/b.ejf" then "/c.ejf" leaves the value
			// "/a.ejf:/b.ejf:/c.ejf".
			if (previous.isEmpty()) {
				valueAttribute.setNodeValue(paths);
			} else {
				valueAttribute.setNodeValue(previous + ':' + paths);
			}
			
			saveDocument();
		} catch (Throwable e) {
			throw new IOException("Cannot add font to data file", e);
		}
		
	}
	
	private static String buildPathList(FontConverter[] fonts) {
		final StringBuilder paths = new StringBuilder();
		
		// Every path except the last is followed by ':', so paths "a.ejf" and "/b.ejf" give
		// "/a.ejf:/b.ejf" with no trailing separator.
		for (int i = 0; i < fonts.length - 1; i++) {
			appendPath(paths, fonts[i].getPath());
			paths.append(':');
		}
		appendPath(paths, fonts[fonts.length - 1].getPath());
		return paths.toString();
	}
	
	private static void appendPath(StringBuilder paths,
			String path) {
		// A leading slash is added only when missing, so every stored path starts with exactly the
		// slash it already had or one added here.
		if (!path.startsWith("/"))
			paths.append("/");
		paths.append(path);
	}
	
	private File getDataFile() {
		if (this.dataFile == null) {
			this.dataFile = new File(this.directory, "generated_fonts.data");
		}
		return this.dataFile;
	}
	
	private Document getDocument() throws ParserConfigurationException {
		if (this.document == null) {
			final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			this.document = docFactory.newDocumentBuilder().newDocument();
		}
		return this.document;
	}
	
	/**
	 * Rewrites the whole data file from the in-memory document, indented and without an XML
	 * declaration.
	 */
	private void saveDocument() throws TransformerException {
		// transform the document into the file
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		final Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		DOMSource source = new DOMSource(this.document);
		StreamResult result = new StreamResult(getDataFile().getPath());
		transformer.transform(source, result);
	}
	
	public static boolean isBigEndian(com.fenreren.generator.font.FontGenerator generator) {
		// Logs through the static FontGenerator.instance rather than the generator argument.
		com.fenreren.generator.font.FontGenerator.instance.logInfo(2, "check endianness", false);
		final String endianness = ((FormatOptions) generator.getOptions()).endianness;
		try {
			// The comparison ignores case, so "BIG" is accepted; a null option throws here, is
			// caught, and falls through to the error below.
			final String endian = endianness.toLowerCase();
			if (endian.equals("big")) return true;
			else if (endian.equals("little")) return false;
		} catch (Throwable e) {
			// noop
		}
		
		// Built as an error rather than a warning, with id 9 and the raw option, or "null", as the
		// \0 argument.
		final FontGeneratorMessage message = FontGeneratorMessage.create(false);
		message.messageId = 9;
		message.arguments = new String[] {endianness == null ? "null" : endianness};
		throw message;
	
	}
	
}
