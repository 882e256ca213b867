package com.fenreren.generator.font.format;

import fontGenerator.FontGeneratorMessage;
import fontGenerator.CodePointRange;

import java.io.BufferedInputStream;

/**
 * Abstract representation of a font.
 */
public abstract class Font
{
    /** Latin charset code. */
    public static final int LATIN = 33;

    /** Bold style code. @see #styles. */
    public static final int STYLE_BOLD = 1;

    /** Italic style code. @see #styles. */
    public static final int STYLE_ITALIC = 2;

    /** Underlined style code. @see #styles. */
    public static final int STYLE_UNDERLINED = 4;

    /** Plain style code. @see #styles. */
    public static final int STYLE_PLAIN = 8;

    /** Proportional font width code. @see #width. */
    public static final int PROPORTIONAL = -1;

    /** The ascii space character. @see #space. */
    public static final int SPACE = ' ';

    /** The width of TAB in spaces. @see #tab. */
    public static final int TAB_WIDTH_IN_SPACES = 4;

    /** The default number of bpp. */
    public static final int DEFAULT_BPP = 1;

    /** Raw data loader. */
    private final fontGenerator.SourceEntry dataSource;
    /** Font descriptor extract from input file. */
    public String descriptor;
    /** Characters definition set. */
    public com.fenreren.generator.font.Glyph[] characters;
    /** Font identifiers. */
    public int[] identifiers;
    /** Font height in pixels. */
    public int height;
    /** Font width in pixels. */
    public int width;
    /** Height of baseline to top of line. */
    public int baseline;
    /** Width of space in pixels. */
    public int space;
    /** Width of tab in pixels. */
    public int tab;
    /** Font styles bit field. */
    public int styles;
    /** Image filters used by the font. */
    public int filters;
    /** Image bits per pixel. */
    public int bpp;

    public Font()
    {
        super();
        this.dataSource = null;
    }

    protected Font(final fontGenerator.SourceEntry dataSource)
    {
        super();

        this.dataSource = dataSource;
    }

    /**
     * Copies a {@link Font} in this one.
     *
     * @param fnt the {@link Font} to copy.
     */
    protected Font(final Font fnt)
    {
        // Chains to the no-argument constructor, so a copy never carries a data source and
        // getInputData would fail on it.
        this();

        descriptor = fnt.descriptor;
        // Arrays are shared, not duplicated, so changes to elements show in both fonts; crop
        // replaces the array reference instead.
        identifiers = fnt.identifiers;
        characters = fnt.characters;
        height = fnt.height;
        width = fnt.width;
        baseline = fnt.baseline;
        space = fnt.space;
        tab = fnt.tab;
        styles = fnt.styles;
        filters = fnt.filters;
        bpp = fnt.bpp;
    }

    /**
     * Decodes the input data.
     *
     * @param e the {@link FontGeneratorMessage} thrown on wrong data.
     */
    public abstract void decode(final FontGeneratorMessage e);


    /**
     * Retrieves the heap usage in bytes for this font.
     * This method also accounts the image data.
     *
     * @return the heap usage in bytes of this font.
     */
    public abstract int getHeapUsage();

    /**
     * Returns this font raw data.
     *
     * @return this font raw data..
     */
    public BufferedInputStream getInputData()
    {
        // Opens a new stream on each call; the caller must close it.
        return new BufferedInputStream(dataSource.openStream());
    }

    /**
     * Crops the character set according to the give ranges.
     *
     * @param ranges allowed ranges.
     * @return 11 if there is no character left, -1 otherwise.
     */
    public int crop(final CodePointRange[] ranges)
    {
        // A null range set means no cropping at all; an empty array instead removes every
        // character and returns 11.
        if(ranges == null)
        {
            return -1;
        }

        // Crop the characters buffer
        final com.fenreren.generator.font.Glyph[] chars;
        int i = -1;
        int k = 0;
        // Copies matching characters into c in their original order, so k counts the kept ones and
        // c holds at most the original length.
        int j = (chars = characters).length;
        final com.fenreren.generator.font.Glyph[] c = new com.fenreren.generator.font.Glyph[j];
        compute:
        while(++i < j)
        {
            final int value = chars[i].code;

            int l = ranges.length;
            // A character is kept as soon as any range contains its code; the continue skips the
            // remaining ranges so a code matched by two ranges is stored once.
            while(--l >= 0)
            {
                if(ranges[l].contains(value))
                {
                    c[k++] = chars[i];
                    continue compute;
                }
            }
        }

        // Check if nothing has been removed
        if(k == j)
        {
            return -1;
        }

        // If there is no characters left, reset everything
        if(k == 0)
        {
            // An empty crop leaves an empty array rather than null, so characters.length stays
            // readable; the other fields are not changed.
            characters = new com.fenreren.generator.font.Glyph[0];
            return 11;
        }
        else
        {
            // Crop the characters set to the arrange length
            System.arraycopy(c, 0, characters = new com.fenreren.generator.font.Glyph[k], 0, k);
        }

        return -1;
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();

        result.append(super.toString());
        result.append("\n\t- descriptor = " + descriptor);
        result.append("\n\t- nb characters = " + (characters == null ? 0 : characters.length));

        result.append("\n\t- identifiers = ");
        if(identifiers != null)
        {
            int i = -1;
            while(++i < identifiers.length)
            {
                result.append(identifiers[i]);
                result.append(", ");
            }
        }
        else
        {
            result.append("null");
        }

        result.append("\n\t- height = " + height);
        result.append("\n\t- width = " + (width == PROPORTIONAL ? "proportional" : width));
        result.append("\n\t- baseline = " + baseline);
        result.append("\n\t- styles = 0x" + Integer.toHexString(styles));
        result.append("\n\t- filters = 0x" + Integer.toHexString(filters));
        result.append("\n\t- bpp = " + bpp);
        return result.toString();
    }

    /**
     * Returns the data size in bytes required by a single character of the given width, height and bpp.
     *
     * @param width  the width in pixels of the character.
     * @param height the height in pixels of the character.
     * @param bpp    the number of bits per pixel.
     * @return the data size in bytes required by a single character of the given width, height and bpp.
     */
    protected int getSizeInBytes(final int width, final int height, final int bpp)
    {
        // Rounds each row up to whole bytes before multiplying by rows: width 10 at 1 bpp gives
        // (10 + 7) / 8 = 2 bytes per row, so 12 rows take 24 bytes.
        return ((width * bpp + 7) / Byte.SIZE) * height;
    }
}
