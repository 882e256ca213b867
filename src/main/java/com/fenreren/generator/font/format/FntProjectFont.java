package com.fenreren.generator.font.format;

import fontGenerator.FontGeneratorMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class FntProjectFont extends Font
{
    /** Size used for files temporary data. */
    private final static int BUFFER_SIZE = 512 * 1024;

    /**
     * XML parser constructor.
     *
     * @param dataSource raw data loader.
     */
    public FntProjectFont(final fontGenerator.SourceEntry dataSource)
    {
        super(dataSource);

        this.bpp = DEFAULT_BPP;
    }

    /**
     * Copies a {@link Font} in this one.
     *
     * @param font the {@link Font} to copy.
     */
    public FntProjectFont(final Font font)
    {
        super(font);
    }

    /**
     * Extracts the header and each FNT file of the input FNT project.
     *
     * @see Font#decode(FontGeneratorMessage)
     */
    @Override
    public final void decode(final FontGeneratorMessage e)
    {
        try
        {
            try(final ZipInputStream zip = new ZipInputStream(getInputData()))
            {
                readEntries(zip, e);
            }
        }
        catch(SAXException | ParserConfigurationException _e)
        {
            // Parser failures are reported as a bare IOException, so their message and cause are
            // lost.
            throw sneakyThrow(new IOException());
        }
        catch(final IOException ioException)
        {
            // Rethrows the checked exception unchecked, because decode declares no exceptions.
            throw sneakyThrow(ioException);
        }
    }

    /**
     * Extracts all data available from the given input stream.
     *
     * @return the bytes read from the input.
     */
    private static byte[] readAll(final InputStream is) throws IOException
    {
        // Read all data available in the entry
        final ByteArrayOutputStream os = new ByteArrayOutputStream(BUFFER_SIZE);
        final byte[] buffer = new byte[BUFFER_SIZE];

        int read;
        try
        {
            while((read = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, read);
            }
        }
        catch(final EOFException _e)
        {
        }
        return os.toByteArray();
    }

    @Override
    public final int getHeapUsage()
    {
        return 0;
    }

    /**
     * Extracts the header and the character images of the given file. Other entries are ignored.
     *
     * @throws FontGeneratorMessage if an element doesn't conform the specifications.
     */
    private int readEntries(final ZipInputStream zip, final FontGeneratorMessage e)
            throws IOException, SAXException, ParserConfigurationException
    {
        NodeList header = null;

        final HashMap<String, com.fenreren.generator.font.Glyph> images = new HashMap<>();

        // Read all entries
        for(ZipEntry entry; (entry = zip.getNextEntry()) != null;)
        {
            final String name = entry.getName();
            // Entries named neither Header nor with the 0x prefix are skipped.
            if(name.equals("Header"))
            {
                // Handles the header file
                header = readHeader(zip, e);
            }
            else if(name.startsWith("0x"))
            {
                // Handle the characters data
                images.put(name,
                        new com.fenreren.generator.font.Glyph(Integer.parseInt(name.substring(2), 16), ImageIO.read(new MemoryCacheImageInputStream(zip)), bpp));
            }
        }

        // Ask for cleaning the memory
        System.gc();
        System.runFinalization();

        // Create the characters list
        characters = buildCharacters(header, images, e);
        return -1;
    }

    /**
     * Extracts header.
     *
     * @throws FontGeneratorMessage if the font properties define no identifier.
     */
    private NodeList readHeader(final ZipInputStream zip, final FontGeneratorMessage e)
            throws IOException, SAXException, ParserConfigurationException
    {
        // Get as simple stream the XML header
        final byte[] buf = readAll(zip);

        // Create XML parser with interdiction of doctype tag
        final DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // Rejecting DOCTYPE declarations prevents the parser from resolving external entities or
        // DTDs in the header.
        fact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

        // Parse the XML header
        final DocumentBuilder builder = fact.newDocumentBuilder();
        final Document doc = builder.parse(new ByteArrayInputStream(buf));

        // Get controls table
        final NodeList props = doc.getElementsByTagName("FontProperties");

        // Get font properties
        final NamedNodeMap properties = props.item(0).getAttributes();
        descriptor = properties.getNamedItem("Name").getNodeValue();
        height = Integer.valueOf(properties.getNamedItem("Height").getNodeValue());
        width = Integer.valueOf(properties.getNamedItem("Width").getNodeValue());
        // The stored baseline is one less than the Baseline attribute: a value of 10 is kept as 9.
        baseline = Integer.valueOf(properties.getNamedItem("Baseline").getNodeValue()) - 1;
        // Only a proportional width (-1) reads the Space attribute; fixed-width fonts use the
        // width as space.
        space = width == PROPORTIONAL ? Integer.valueOf(properties.getNamedItem("Space").getNodeValue()) : width;
        // Tab is four spaces wide, so a space of 3 gives a tab of 12.
        tab = TAB_WIDTH_IN_SPACES * space;
        styles = parseStyles(properties.getNamedItem("Style").getNodeValue());
        filters = parseStyles(properties.getNamedItem("Filter").getNodeValue());

        // Get character property list: the elements only, not the whitespace between them
        final NodeList value = ((Element) props.item(0)).getElementsByTagName("*");
        int nbChars;
        // A FontProperties element with no child element is error 12.
        if((nbChars = value.getLength()) == 0)
        {
            e.messageId = 12;
            throw e;
        }
        identifiers = new int[nbChars];
        int i = -1;
        while(++i < nbChars)
        {
            final Node node = value.item(i);
            final NamedNodeMap cproperties = node.getAttributes();
            identifiers[i] = Integer.parseInt(cproperties.getNamedItem("Value").getNodeValue());
        }

        // Get Char properties
        return ((Element) doc.getElementsByTagName("FontCharacterProperties").item(0)).getElementsByTagName("*");
    }

    /**
     * Builds the characters list according to the {@code header} XML tag.
     *
     * @param header the list of characters needed.
     * @param images images returned.
     * @return created {@link com.fenreren.generator.font.Glyph} list.
     * @throws FontGeneratorMessage if an image is missing.
     */
    private static com.fenreren.generator.font.Glyph[] buildCharacters(final NodeList header, final HashMap<String, com.fenreren.generator.font.Glyph> images, final FontGeneratorMessage e)
    {
        if(header == null || header.getLength() == 0)
        {
            e.messageId = 11;
            throw e;
        }

        // Built each node images
        final int k = header.getLength();
        final com.fenreren.generator.font.Glyph[] glyphs = new com.fenreren.generator.font.Glyph[k];
        int i = -1;
        while(++i < k)
        {
            final Node node = header.item(i);
            final NamedNodeMap cproperties = node.getAttributes();
            final String name = cproperties.getNamedItem("Index").getNodeValue();

            // Check if exists
            if((glyphs[i] = images.get(name)) == null)
            {
                throw e.characterNotFound();
            }
        }

        // Ensure it is sorted
        Arrays.sort(glyphs);

        return glyphs;
    }

    private static int parseStyles(final String styles)
    {
        // Letters are matched anywhere in the string, so any mix of b, i, u and p combines the
        // flags, and unknown letters are ignored.
        int s = 0;
        if(styles.contains("b"))
        {
            s |= STYLE_BOLD;
        }
        if(styles.contains("i"))
        {
            s |= STYLE_ITALIC;
        }
        if(styles.contains("u"))
        {
            s |= STYLE_UNDERLINED;
        }
        if(styles.contains("p"))
        {
            s |= STYLE_PLAIN;
        }
        return s;
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T
    {
        // The unchecked cast is erased, so the original checked exception propagates unwrapped;
        // the declared return type lets callers write throw.
        throw (T) throwable;
    }
}
