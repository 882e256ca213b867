/*
 * Decodes a BMFont text description into the shared Font fields. It parses the data as UTF-8,
 * takes the style flags, face name, line height and base from the header, then loads every page
 * image through the locator and redraws each character onto its own cell. The space character
 * yields no glyph: its advance sets the space width, and four times that sets the tab width.
 * Glyphs are sorted before they are stored in characters. Parse and page-read failures reach the
 * caller as message id 10 on its own message object.
 */
package com.fenreren.generator.font.format;

import fontGenerator.BMFontChar;
import fontGenerator.BMFontCommon;
import fontGenerator.BMFontException;
import fontGenerator.BMFontFile;
import fontGenerator.BMFontInfo;
import fontGenerator.BMFontPage;
import fontGenerator.TextSource;
import fontGenerator.DirectiveEntry;
import fontGenerator.FontGeneratorMessage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Represents a BMFont <tt>.fnt</tt> file view as a font.
 */
public final class BMFontFont extends Font
{
    private final DirectiveEntry locator;

    public BMFontFont(final fontGenerator.SourceEntry dataSource, final DirectiveEntry locator)
    {
        super(dataSource);

        this.locator = locator;
        // Values that decoding does not overwrite: every glyph uses the default bpp, the font is
        // proportional, and it has no identifiers.
        bpp = DEFAULT_BPP;
        width = PROPORTIONAL;
        space = 0;
        tab = 0;
        filters = 0;
        identifiers = new int[0];
    }

    @Override
    public final void decode(final FontGeneratorMessage e)
    {
        try
        {
            // Get as VM font the basic header
            final BMFontFile font = TextSource.parse(new InputStreamReader(getInputData(), StandardCharsets.UTF_8));

            // Get information from BMFont file
            final BMFontInfo info = font.getInfo();
            // Bold and italic flags combine, so bold alone gives 1 and both give 3; a face with
            // neither gets STYLE_PLAIN instead of 0.
            styles = (info.isBold() ? STYLE_BOLD : 0) | (info.isItalic() ? STYLE_ITALIC : 0);
            if(styles == 0)
            {
                styles = STYLE_PLAIN;
            }
            descriptor = info.getFace();

            // Load common information
            final BMFontCommon common = font.getCommon();
            // The height must be set before loadGlyphs, because every glyph cell is created
            // exactly this tall.
            height = common.getLineHeight();
            baseline = common.getBase();

            // Load all images and characters
            loadGlyphs(font);
        }
        catch(final BMFontException bme)
        {
            // Process BMFont error
            e.messageId = 10;
            // The parser's message text is prefixed with ": ", and the caller's message object
            // itself is rethrown.
            e.arguments = new String[]{": " + bme.getMessage()};
            throw e;
        }
    }

    private void loadGlyphs(final BMFontFile fontFile) throws BMFontException
    {
        final List<com.fenreren.generator.font.Glyph> glyphs = new ArrayList<>();
        final Map<Integer, BufferedImage> images = loadImages(fontFile);

        for(final BMFontChar glyph: fontFile.getChars())
        {
            if(SPACE == glyph.getId())
            {
                space = glyphAdvance(glyph);
                // Shifting left by two multiplies by four, so a space advance of 5 gives a tab
                // width of 20.
                tab = space << 2;
            }
            else
            {
                // Draw the character within the letter bounds
                final int width = glyphAdvance(glyph);
                // Negative x offsets are clamped to 0 so the bitmap starts inside the cell; y
                // offsets are used unchanged.
                final int offsetX = Math.max(0, glyph.getXOffset());

                // Each cell is the glyph advance wide and the line height tall, and it is filled
                // white before the page region is drawn on it.
                final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                final Graphics graphics = image.getGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, width, height);
                // A glyph with zero width or height passes no sub-image, so its cell stays only
                // the white fill.
                graphics.drawImage(glyph.getWidth() <= 0 || glyph.getHeight() <= 0 ? null : images.get(glyph.getPage()).getSubimage(glyph.getX(), glyph.getY(), glyph.getWidth(), glyph.getHeight()), offsetX,
                        glyph.getYOffset(), null);

                // Create the character
                glyphs.add(new com.fenreren.generator.font.Glyph(glyph.getId(), image, bpp));
            }
        }

        // Ensure it is sorted
        final com.fenreren.generator.font.Glyph[] chars = glyphs.toArray(new com.fenreren.generator.font.Glyph[0]);
        Arrays.sort(chars);

        characters = chars;
    }

    /** @return the larger of the glyph image width and its advance. */
    private static int glyphAdvance(final BMFontChar glyph)
    {
        // For example, width 7 with advance 9 gives 9, so a cell is never narrower than its
        // bitmap.
        return Math.max(glyph.getWidth(), glyph.getXAdvance());
    }

    /** @return a map of all page images by page id. */
    private Map<Integer, BufferedImage> loadImages(final BMFontFile fontFile) throws BMFontException
    {
        final BMFontPage[] pages = fontFile.getPages();
        final Map<Integer, BufferedImage> images = new HashMap<>();

        for(final BMFontPage page: pages)
        {
            // Resolve the page file
            final fontGenerator.SourceEntry file = locator.resolve(page.getFile());

            // Load image
            final BufferedImage image;
            try(final java.io.InputStream in = file.openStream())
            {
                // Capture the reading error
                image = ImageIO.read(in);
            }
            catch(final IOException e)
            {
                // Raise wrong BMFont file
                throw new BMFontException("Invalid file", page.getLine());
            }
            // Keyed by page id, so each character's page number looks up its image directly.
            images.put(page.getId(), image);
        }
        return images;
    }

    @Override
    public final int getHeapUsage()
    {
        // This font always reports zero heap usage.
        return 0;
    }
}
