package com.fenreren.generator.font.format;

import java.util.ArrayList;

/**
 * Utility class to build Unicode ranges from characters.
 */
final class UnicodeRange
{
    /** Start character of the range. */
    final int start;
    /** End character of the range. */
    final int end;

    private UnicodeRange(final int start, final int end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * Builds all ranges needed for the assuming sorted array of characters.
     *
     * @param characters the characters to build ranges for.
     * @return ranges found in the given collection.
     */
    static UnicodeRange[] buildRanges(final com.fenreren.generator.font.Glyph[] characters)
    {
        if(characters.length == 0)
        {
            return new UnicodeRange[0];
        }
        // The gap that starts a new range doubles on each pass until no more than 255 ranges remain.
        for(int gap = 128; ; gap <<= 1)
        {
            // Build the range list
            final com.fenreren.generator.font.Glyph[] chars = characters;
            final ArrayList<UnicodeRange> ranges = new ArrayList<>(1);
            int begin = chars[0].code;
            int previous = begin;
            int code = begin;
            for(int i = 1; i < chars.length; i++)
            {
                // Get current code point
                code = chars[i].code;
                // A gap of more than 128 code points, on the first pass, starts a new range: codes
                // 65, 66 and 300 give 65 to 66 and 300 to 300.
                if(code - previous > gap)
                {
                    // Create a new range starting at the current value
                    ranges.add(new UnicodeRange(begin, previous));
                    begin = code;
                }
                previous = code;
            }
            // With a single character, code stays at begin and the result is one range of size 1.
            ranges.add(new UnicodeRange(begin, code));

            // No more than 255 ranges can be used
            final UnicodeRange[] r = ranges.toArray(new UnicodeRange[0]);
            if(r.length <= 255)
            {
                // Builds an array from the range elements
                return r;
            }
        }
    }

    /**
     * Returns the size of the range.
     *
     * @return the size of the range.
     */
    final int size()
    {
        // Both ends are inclusive: start 65 and end 90 give 26.
        return end - start + 1;
    }
}
