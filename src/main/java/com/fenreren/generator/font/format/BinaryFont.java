package com.fenreren.generator.font.format;

import com.fenreren.generator.font.Glyph;

import fontGenerator.BufferWriter;
import fontGenerator.FontGeneratorMessage;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Serializes a font into the binary layout: header, identifiers, descriptor, ranges, index table,
 * then glyph entries, each section aligned to its element size.
 */
public final class BinaryFont extends Font
{
    private UnicodeRange[] ranges;
    private int[] indexTable;
    private int[] glyphOffsets;
    private boolean use32Bit;
    private boolean wideMetrics;
    private CharSize charSize;

    public BinaryFont(Font font)
    {
        super(font);
    }

    @Override
    public final void decode(FontGeneratorMessage parameter)
    {
        throw parameter.unsupportedFormat();
    }

    @Override
    public final int getHeapUsage()
    {
        return maxEntryLength();
    }

    public final byte[] encode(boolean isBigEndian)
    {
        // Two-byte metrics are chosen if the height or any character width exceeds 255; the bounds
        // fields are not checked and are cast to the chosen size.
        wideMetrics = !fitsByte(height);
        if (! wideMetrics)
        {
            for (int i = characters.length; --i >= 0;)
            {
                if (! fitsByte(characters[i].width))
                {
                    wideMetrics = true;
                    break;
                }
            }
        }
        // Any IllegalArgumentException in the 16-bit pass, mainly an offset above 65535, triggers
        // a full rebuild with 32-bit offsets; a failure there propagates.
        try
        {
            // try with 16-bit index table
            return buildFont(isBigEndian, false);
        }
        catch (IllegalArgumentException e)
        {
            // instead use 32-bit index table
            return buildFont(isBigEndian, true);
        }
    }

    /**
     * Each call recomputes every table and allocates a new buffer, so a failed 16-bit attempt
     * leaves nothing behind for the retry.
     */
    private byte[] buildFont(boolean isBigEndian, boolean use32Bit)
    {
        prepareTables(use32Bit);
        BufferWriter helper = new BufferWriter(computeSize());
        helper.getBuffer().order(isBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int dataStart = writeHeader(helper);
        writeIdentifiers(helper);
        writeDescriptor(helper);
        writeRanges(helper);
        writeIndex(helper, dataStart);
        writeGlyphs(helper);
        return helper.getBuffer().array();
    }

    /**
     * The following tables can be prepared:
     * <li> character ranges
     * <li> read font descriptor (see Font field <i>descriptor</i>)
     * <li> determine character size in memory: 1, 2 or 4 bytes
     *
     * @param use32BitIndex if true, the font data format must contain a 32 bit index table. Otherwize, use a 16 bit index table.
     */
    private void prepareTables(boolean use32BitIndex)
    {
        int charCount = characters.length;
        use32Bit = use32BitIndex;
        // The last character's code is taken as the largest range value: above 65535 needs
        // 4-byte ranges, above 255 needs 2 bytes.
        charSize = (charCount == 0) ? CharSize.CHAR_SIZE_8
                : (characters[charCount-1].code > 65535) ? CharSize.CHAR_SIZE_32
                : (characters[charCount-1].code > 255) ? CharSize.CHAR_SIZE_16
                : CharSize.CHAR_SIZE_8;
        descriptor = (descriptor == null) ? "" : descriptor;
        ranges = UnicodeRange.buildRanges(characters);
        // compute index size and allocate field
        int indexSize = 0;
        for (int i=0; i<ranges.length; i++)
            indexSize += ranges[i].size();
        indexTable = new int[indexSize];
        // calculate glyph offsets in data area
        glyphOffsets = new int[charCount];
        // relOffset holds only the previous entry's length, not a running total; this works
        // because every entry starts aligned. The first entry has no padding.
        int relOffset = (charCount == 0) ? 0 : metricsLength() + characters[0].getData().length; // next offset
        int entryAlignment = entryHeaderSize(); // alignment of glyph entries
        for (int i=1; i<charCount; i++)
        {
            // Padding placed before entry i. For example, with wide metrics, 10 metric bytes plus
            // 5 data bytes is 15, aligned to 2 gives 16, so the padding is 1.
            glyphOffsets[i] =  align(relOffset, entryAlignment) - relOffset;
            relOffset =  metricsLength() + characters[i].getData().length;
        }
    }

    private byte encodeBitDepth()
    {
        // encode bpp and tabulation
        int bppEncoded = (int) (Math.log(bpp) / Math.log(2));
        // Tab stop as a multiple of space, minus 2, in bits 2-3. For example, tab 16 and space 4
        // give 2. A zero space gives 0.
        int tabEncoded = (space == 0) ? 0 : (tab / space - 2);
        return (byte)((bppEncoded & 0x3) | ((tabEncoded << 2) & 0xC));
    }

    private byte encodeFlags()
    {
        // encode index table, proportionality, metrics size, data size
        int flagsEncoded = (use32Bit ? 0x40 : 0x0) | ((width != -1) ? 0x20 : 0x0)
                | ((wideMetrics ? 0x10 : 0x0) | ((charSize.sizeCode << 2) & 0xC));
        return (byte) flagsEncoded;
    }

    /**
     * Must follow the same section order and alignments as writeHeader and the write methods, or
     * the buffer size will not match what is written.
     */
    private int computeSize()
    {
        int identifiersEnd = BinaryFont.align(36, 4);
        identifiersEnd += identifiers.length << 2;
        int descriptor = BinaryFont.align(identifiersEnd, 1);
        descriptor += descriptorLength();
        int ranges = BinaryFont.align(descriptor, charSize.sizeCode+1);
        ranges += rangesSize();
        int index = BinaryFont.align(ranges, offsetSize());
        index += indexSize();
        int data = BinaryFont.align(index, entryHeaderSize());
        data += computeDataEnd();
        return data;
    }

    /**
     * Depends on wideMetrics, which encode sets, so the result changes once encode has run.
     */
    private int maxEntryLength()
    {
        int max = 0;
        for (int i=0; i<characters.length; i++)
        {
            Glyph entry = characters[i];
            max = Math.max(max, metricsLength() + entry.getData().length);
        }
        return max;
    }


    // header - ***********************************************************************
    
    private int writeHeader(BufferWriter helper)
    {
        helper.putByte((byte)'M'); // byte, unsigned, magic
        helper.putByte((byte)'E'); // byte, unsigned, magic
        helper.putByte((byte)'J'); // byte, unsigned, magic
        helper.putByte((byte)'_'); // byte, unsigned, magic
        helper.putByte((byte)'F'); // byte, unsigned, magic
        helper.putByte((byte)'N'); // byte, unsigned, magic
        helper.putByte((byte)'T'); // byte, unsigned, magic
        helper.putByte((byte)7);          // byte, unsigned, format version
        helper.putByte(encodeBitDepth()); // byte, flags 
        helper.putByte(encodeFlags());    // byte, flags 
        helper.putChar((char)width);      // char, unsigned, width in pixel
        helper.putChar((char)height);     // char, unsigned, bounding box height in pixel
        helper.putChar((char)baseline);   // char, unsigned, baseline position in pixel
        helper.putChar((char)space);      // char, unsigned, space width in pixel
        helper.putUnsignedShort(maxEntryLength(), 3);     // special, 24 bits, max size of a character
        helper.putByte((byte)(styles << 4)); // byte, styles in the upper 4 bits
        helper.putUnsignedByte(ranges.length, 21); // number of ranges in index table
        helper.putUnsignedByte(identifiers.length, 19); // number of font identifiers
        helper.putUnsignedByte(descriptorLength(), 20); // length of descriptor, in bytes
        int identifiersPosition = BinaryFont.align(36, 4);
        helper.putChar((char)identifiersPosition);  // char, unsigned, file offset to identifiers
        int descriptorPosition = identifiersPosition + (identifiers.length << 2);
        descriptorPosition = BinaryFont.align(descriptorPosition, 1);
        helper.putChar((char)descriptorPosition);   // char, unsigned, file offset to descriptor
        int rangesPosition = BinaryFont.align(descriptorPosition + descriptorLength(), charSize.sizeCode+1);
        helper.putChar((char)rangesPosition); // char, unsigned, file offset to ranges
        int indexPosition = BinaryFont.align(rangesPosition + rangesSize(), offsetSize());
        helper.putChar((char)indexPosition); // char, unsigned, file offset to index table
        // Base for all index offsets; writeIndex adds each glyph's padding and length to it.
        int dataPosition = align(indexPosition + indexSize(), entryHeaderSize());
        helper.putInt(-1); // int, data to implement
        return dataPosition; 
    }
    
    // identifiers *********************************************************************
    
    private void writeIdentifiers(BufferWriter helper)
    {
        helper.align(4);
        for (int i=0; i<identifiers.length; i++)
            helper.putInt(identifiers[i]);
    }
    
    // descriptor **********************************************************************
    
    private int descriptorLength()
    {
        return (descriptor != null) ? descriptor.getBytes(StandardCharsets.UTF_8).length : 0;
    }
    
    private void writeDescriptor(BufferWriter helper)
    {
        helper.align(1);
        byte[] desc = descriptor.getBytes(StandardCharsets.UTF_8);
        helper.getBuffer().put(desc);
    }
    
    // ranges **************************************************************************
    
    private int rangesSize()
    {
        // Two values (start and end) per range, each sizeCode+1 bytes wide.
        return (ranges.length * (charSize.sizeCode+1)) << 1;
    }
    
    private void writeRanges(BufferWriter helper)
    {
        helper.align(charSize.sizeCode+1);
        for (int i = 0; i < ranges.length; i++)
        {
            switch (charSize.sizeCode+1)
            {
                case 1: // byte ranges
                    helper.putByte((byte)ranges[i].start);
                    helper.putByte((byte)ranges[i].end);
                    break;
                case 2: // short ranges
                    helper.putChar((char)ranges[i].start);
                    helper.putChar((char)ranges[i].end);
                    break;
                case 4: // integer ranges
                    helper.putInt(ranges[i].start);
                    helper.putInt(ranges[i].end);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
    
    // index ********************************************************************************
    
    private int offsetSize()
    {
        return use32Bit ? 4 : 2;
    }
    
    private int indexSize()
    {
        return indexTable.length * (use32Bit ? 4 : 2);
    }
    
    private void writeIndex(BufferWriter helper, int dataStart)
    {
        // Every code from start to end of each range gets one slot. Characters are consumed in
        // order, so they must be sorted by code and each must fall inside a range.
        helper.align(offsetSize());
        int offset = dataStart;
        int dataIndex = 0;
        for (int i = 0; i < ranges.length; i++)
        {
            UnicodeRange range = ranges[i];
            for (int j = range.start; j <= range.end; j++)
            {
                if (j == characters[dataIndex].code) 
                {
                    // Skips the padding that writeGlyphs inserts through helper.align before this
                    // entry.
                    offset += glyphOffsets[dataIndex];
                    writeOffset(helper, use32Bit, offset);
                    offset += metricsLength() + characters[dataIndex].getData().length;
                    dataIndex++;
                }
                else
                {
                    // characters missing from the font point to the start of the data area
                    writeOffset(helper, use32Bit, dataStart);
                }
            }
       }
    }

    /**
     * Ouput an offset. If use32Bit is true, offset is encoded with a 32 bit integer. Otherwize, check if offset
     * can be encoded with a 16 bit integer
     */
    private static void writeOffset(BufferWriter helper, boolean use32Bit, int offset)
    {
        if (use32Bit)
            helper.putInt(offset);
        else if (offset <= 65535)
            helper.putChar((char)offset);
        else
            throw new IllegalArgumentException();
    }

    // data *******************************************************************************

    private int entryHeaderSize()
    {
        // Glyph entries align to the width of one metrics field, 1 or 2 bytes.
        return wideMetrics ? 2 : 1;
    }

    private int computeDataEnd()
    {
        int end = 0;
        for (int i = 0, l = characters.length; i < l; i++)
        {
            end += glyphOffsets[i];
            end += metricsLength();
            end += characters[i].getData().length;
        }
        return end;
    }

    private void writeGlyphs(BufferWriter helper)
    {
        for (int i=0; i<characters.length; i++)
        {
            // Produces the same padding that prepareTables recorded in glyphOffsets, which keeps
            // the index offsets correct.
            helper.align(entryHeaderSize());
            writeMetrics(helper, characters[i]);
            helper.getBuffer().put(characters[i].getData());
        }
    }
    
    private void writeMetrics(BufferWriter helper, Glyph entry)
    {
        if (wideMetrics)
        {
            helper.putChar((char)entry.width);
            helper.putChar((char)entry.bounds.x);
            helper.putChar((char)entry.bounds.y);
            helper.putChar((char)entry.bounds.width);
            helper.putChar((char)entry.bounds.height);
        }
        else
        {
            helper.putByte((byte)entry.width);
            helper.putByte((byte)entry.bounds.x);
            helper.putByte((byte)entry.bounds.y);
            helper.putByte((byte)entry.bounds.width);
            helper.putByte((byte)entry.bounds.height);
        }
    }

    private int metricsLength()
    {
        // Five fields (width, x, y, bounds width, height), one or two bytes each: 5 or 10 bytes.
        return 5 * (wideMetrics ? 2 : 1);
    }

    // utilities *******************************************************************************************
    
    /** aligns to the next multiple of elementSize
     */
    private static int align(int position, int elementSize)
    {
        // The bit mask is only correct when elementSize is a power of two, as 1, 2 and 4 are here.
        // For example, align(37, 4) = 36 + 4 = 40.
        return (position % elementSize != 0)
            ? (position & ~(elementSize - 1)) + elementSize
            : position;
    }
    
    private static boolean fitsByte(int value)
    {
        // Only the upper bound is checked, so negative values count as fitting.
        return value <= 0xFF;
    }
}
