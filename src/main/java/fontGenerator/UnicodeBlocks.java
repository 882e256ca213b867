/*
 * Resolves named Unicode blocks and comma-separated code-point lists into CodePointRange objects
 * and appends them to caller-supplied lists. A static initializer fills a BlockTable with one
 * range per lower-cased, interned block name. addFilteredRanges looks a block up there and copies
 * its ranges into the result, skipping ranges the list already contains. addRanges parses a list
 * such as "0x41-0x5A,32" and appends every parsed range with no duplicate check. Both use
 * parseRange and parseCodePoint, which accept whatever Integer.decode accepts and report malformed
 * numbers as ParseException.
 */
package fontGenerator;

import java.text.ParseException;
import java.util.ArrayList;

public final class UnicodeBlocks {
    /**
     * Assigned once, at the end of the static initializer, after the whole table is built; class
     * initialization makes the finished table visible before any static method can run.
     */
    private static BlockTable blocks;

    /**
     * Returns false and leaves result untouched when the block name is unknown. It returns true
     * when the block exists, even if nothing new was added because the ranges were already
     * present. result is a raw list; this method only adds CodePointRange objects to it.
     */
    public static boolean addFilteredRanges(final ArrayList result, final String block, final String filter) throws ParseException {
        // The name is lower-cased and interned in the same way as in registerBlock, so
        // "Basic_Latin" finds the entry registered as "basic_latin". A null block name fails in
        // toLowerCase with NullPointerException.
        final CodePointRange[] ranges = blocks.get(block.toLowerCase().intern());
        if (ranges == null) {
            return false;
        }
        if (filter == null) {
            // Without a filter every range of the block is copied, walking from the last range to
            // the first. Each registered block holds exactly one range, so the order makes no
            // difference for the shown table.
            for (int i = ranges.length; --i >= 0; addIfAbsent(result, ranges[i])) {}
        }
        else {
            // Each filter item is parsed with the same syntax addRanges uses, so "32,0x41-0x5A"
            // gives two ranges. Items are handled from last to first.
            final String fields = filter.trim();
            final String[] subFields = fields.split(",");
            int i = subFields.length;
            while (--i >= 0) {
                final String subField = subFields[i];
                // A malformed item throws ParseException out of this method, and ranges already
                // added for items processed earlier stay in result.
                final CodePointRange codePointRange = parseRange(subField);
                // Empty items, for example the middle of "32,,65", parse to null and are skipped.
                if (codePointRange != null) {
                    int j = ranges.length;
                    while (--j >= 0) {
                        final CodePointRange blockRange = ranges[j];
                        if (codePointRange.contains(j)) {
                            addIfAbsent(result, blockRange);
                        }
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Items are handled from last to first, so "65,66-70" appends the range 66..70 before 65..65.
     * Unlike addFilteredRanges this keeps duplicates, and on a ParseException the ranges appended
     * so far remain in destination.
     */
    public static void addRanges(final ArrayList destination, final String range) throws ParseException {
        final String trimmed = range.trim();
        final String[] items = trimmed.split(",");
        int i = items.length;
        while (--i >= 0) {
            // Empty or hyphen-only items parse to null and add nothing.
            final CodePointRange codePointRange = parseRange(items[i]);
            if (codePointRange != null) {
                destination.add(codePointRange);
            }
        }
    }
    
    /**
     * The hyphen is only a separator, so a negative number cannot be written. Any form
     * Integer.decode takes works on either side: "0x41-0x5A" gives 65..90, "#41" is hex, and a
     * leading zero means octal, so "010" gives 8. This method does not check whether min is
     * greater than max. Every NumberFormatException, including those from parseCodePoint, becomes
     * a ParseException that holds the untrimmed text and error offset 0.
     */
    private static CodePointRange parseRange(final String text) throws ParseException {
        final String trimmed = text.trim();
        // String.split drops trailing empty parts: "-" yields no parts, "65-" yields one part, and
        // "-66" yields an empty first part followed by "66".
        final String[] parts = trimmed.split("-");
        try {
            switch (parts.length) {
                // Reached for "-" or "--", which split to an empty array and so name no code
                // point.
                case 0: {
                    return null;
                }
                case 1: {
                    // A single value gives a one-point range, e.g. "32" gives 32..32, and an empty
                    // item gives null.
                    return parseCodePoint(parts[0].trim());
                }
                case 2: {
                    final String minText = parts[0].trim();
                    final String maxText = parts[1].trim();
                    if (minText.length() == 0) {
                        // A missing start such as "-66" is read as the single code point 66.
                        return parseCodePoint(maxText);
                    }
                    // Because trailing empty parts are dropped, an empty max here needs a
                    // whitespace-only second part followed by another hyphen, as in "65- -", which
                    // then means just 65.
                    if (maxText.length() == 0) {
                        return parseCodePoint(minText);
                    }
                    final int min = Integer.decode(minText);
                    final int max = Integer.decode(maxText);
                    return new CodePointRange(min, max);
                }
                default: {
                    // Three or more parts, such as "1-2-3", are rejected.
                    throw new ParseException(text, 0);
                }
            }
        }
        catch (NumberFormatException e) {
            throw new ParseException(text, 0);
        }
    }
    
    /**
     * Duplicate detection uses List.contains, so it depends on how CodePointRange
     * defines equals. The scan is linear, so each call costs O(n).
     */
    private static void addIfAbsent(final ArrayList ranges, final CodePointRange codePointRange) {
        if (!ranges.contains(codePointRange)) {
            ranges.add(codePointRange);
        }
    }
    
    /**
     * An empty string gives null. Otherwise the value becomes a range whose start and end are
     * equal, e.g. "0x20AC" gives 8364..8364. A decode failure propagates as NumberFormatException
     * to parseRange's handler.
     */
    private static CodePointRange parseCodePoint(final String codePoint) {
        if (codePoint.length() != 0) {
            final int codePointValue = Integer.decode(codePoint);
            return new CodePointRange(codePointValue, codePointValue);
        }
        return null;
    }
    
    /**
     * Each block gets an array with exactly one range built from range[0] and range[1]; the loop
     * runs once, with i = 0, and any further elements of range are ignored. Keys are lower-cased
     * and interned, matching the lookup in addFilteredRanges.
     */
    private static void registerBlock(final BlockTable blocks, final String name, final int[] range) {
        final CodePointRange[] ranges = new CodePointRange[1];
        int i = ranges.length;
        while (--i >= 0) {
            ranges[i] = new CodePointRange(range[i * 2], range[i * 2 + 1]);
        }
        blocks.put(name.toLowerCase().intern(), ranges);
    }
    
    static {
        // Entries are pairs of decimal code points, both ends included, as the equal start and end
        // of single points in parseCodePoint show. Every entry lies within 0..65535, so code
        // points above that have no name here.
        final BlockTable table = new BlockTable();
        // "latin" and "basic_latin" both map to 0..127, so either name selects the same range.
        registerBlock(table, "latin".intern(), new int[] { 0, 127 });
        registerBlock(table, "basic_latin".intern(), new int[] { 0, 127 });
        // Names keep their hyphens and underscores, and lookups must use the same spelling, only
        // case-insensitively: "Latin-1_Supplement" matches, but "latin-1 supplement" does not.
        registerBlock(table, "latin-1_supplement".intern(), new int[] { 128, 255 });
        registerBlock(table, "latin_extended-a".intern(), new int[] { 256, 383 });
        registerBlock(table, "latin_extended-b".intern(), new int[] { 384, 591 });
        registerBlock(table, "ipa_extensions".intern(), new int[] { 592, 687 });
        registerBlock(table, "spacing_modifier_letters".intern(), new int[] { 688, 767 });
        registerBlock(table, "combining_diacritical_marks".intern(), new int[] { 768, 879 });
        registerBlock(table, "greek_and_coptic".intern(), new int[] { 880, 1023 });
        registerBlock(table, "cyrillic".intern(), new int[] { 1024, 1279 });
        registerBlock(table, "cyrillic_supplement".intern(), new int[] { 1280, 1327 });
        registerBlock(table, "armenian".intern(), new int[] { 1328, 1423 });
        registerBlock(table, "hebrew".intern(), new int[] { 1424, 1535 });
        registerBlock(table, "arabic".intern(), new int[] { 1536, 1791 });
        registerBlock(table, "syriac".intern(), new int[] { 1792, 1871 });
        registerBlock(table, "arabic_supplement".intern(), new int[] { 1872, 1919 });
        registerBlock(table, "thaana".intern(), new int[] { 1920, 1983 });
        registerBlock(table, "nko".intern(), new int[] { 1984, 2047 });
        registerBlock(table, "samaritan".intern(), new int[] { 2048, 2111 });
        registerBlock(table, "mandaic".intern(), new int[] { 2112, 2143 });
        // Entries need not be contiguous: nothing covers 2144..2207, between mandaic and this
        // entry.
        registerBlock(table, "arabic_extended-a".intern(), new int[] { 2208, 2303 });
        registerBlock(table, "devanagari".intern(), new int[] { 2304, 2431 });
        registerBlock(table, "bengali".intern(), new int[] { 2432, 2559 });
        registerBlock(table, "gurmukhi".intern(), new int[] { 2560, 2687 });
        registerBlock(table, "gujarati".intern(), new int[] { 2688, 2815 });
        registerBlock(table, "oriya".intern(), new int[] { 2816, 2943 });
        registerBlock(table, "tamil".intern(), new int[] { 2944, 3071 });
        registerBlock(table, "telugu".intern(), new int[] { 3072, 3199 });
        registerBlock(table, "kannada".intern(), new int[] { 3200, 3327 });
        registerBlock(table, "malayalam".intern(), new int[] { 3328, 3455 });
        registerBlock(table, "sinhala".intern(), new int[] { 3456, 3583 });
        registerBlock(table, "thai".intern(), new int[] { 3584, 3711 });
        registerBlock(table, "lao".intern(), new int[] { 3712, 3839 });
        registerBlock(table, "tibetan".intern(), new int[] { 3840, 4095 });
        registerBlock(table, "myanmar".intern(), new int[] { 4096, 4255 });
        registerBlock(table, "georgian".intern(), new int[] { 4256, 4351 });
        registerBlock(table, "hangul_jamo".intern(), new int[] { 4352, 4607 });
        registerBlock(table, "ethiopic".intern(), new int[] { 4608, 4991 });
        registerBlock(table, "ethiopic_supplement".intern(), new int[] { 4992, 5023 });
        registerBlock(table, "cherokee".intern(), new int[] { 5024, 5119 });
        registerBlock(table, "unified_canadian_aboriginal_syllabics".intern(), new int[] { 5120, 5759 });
        registerBlock(table, "ogham".intern(), new int[] { 5760, 5791 });
        registerBlock(table, "runic".intern(), new int[] { 5792, 5887 });
        registerBlock(table, "tagalog".intern(), new int[] { 5888, 5919 });
        registerBlock(table, "hanunoo".intern(), new int[] { 5920, 5951 });
        registerBlock(table, "buhid".intern(), new int[] { 5952, 5983 });
        registerBlock(table, "tagbanwa".intern(), new int[] { 5984, 6015 });
        registerBlock(table, "khmer".intern(), new int[] { 6016, 6143 });
        registerBlock(table, "mongolian".intern(), new int[] { 6144, 6319 });
        registerBlock(table, "unified_canadian_aboriginal_syllabics_extended".intern(), new int[] { 6320, 6399 });
        registerBlock(table, "limbu".intern(), new int[] { 6400, 6479 });
        registerBlock(table, "tai_le".intern(), new int[] { 6480, 6527 });
        registerBlock(table, "new_tai_lue".intern(), new int[] { 6528, 6623 });
        registerBlock(table, "khmer_symbols".intern(), new int[] { 6624, 6655 });
        registerBlock(table, "buginese".intern(), new int[] { 6656, 6687 });
        registerBlock(table, "tai_tham".intern(), new int[] { 6688, 6831 });
        registerBlock(table, "combining_diacritical_marks_extended".intern(), new int[] { 6832, 6911 });
        registerBlock(table, "balinese".intern(), new int[] { 6912, 7039 });
        registerBlock(table, "sundanese".intern(), new int[] { 7040, 7103 });
        registerBlock(table, "batak".intern(), new int[] { 7104, 7167 });
        registerBlock(table, "lepcha".intern(), new int[] { 7168, 7247 });
        registerBlock(table, "ol_chiki".intern(), new int[] { 7248, 7295 });
        registerBlock(table, "cyrillic_extended-c".intern(), new int[] { 7296, 7311 });
        // Another uncovered span, 7312..7359, lies between cyrillic_extended-c and this entry.
        registerBlock(table, "sundanese_supplement".intern(), new int[] { 7360, 7375 });
        registerBlock(table, "vedic_extensions".intern(), new int[] { 7376, 7423 });
        registerBlock(table, "phonetic_extensions".intern(), new int[] { 7424, 7551 });
        registerBlock(table, "phonetic_extensions_supplement".intern(), new int[] { 7552, 7615 });
        registerBlock(table, "combining_diacritical_marks_supplement".intern(), new int[] { 7616, 7679 });
        registerBlock(table, "latin_extended_additional".intern(), new int[] { 7680, 7935 });
        registerBlock(table, "greek_extended".intern(), new int[] { 7936, 8191 });
        registerBlock(table, "general_punctuation".intern(), new int[] { 8192, 8303 });
        registerBlock(table, "superscripts_and_subscripts".intern(), new int[] { 8304, 8351 });
        registerBlock(table, "currency_symbols".intern(), new int[] { 8352, 8399 });
        registerBlock(table, "combining_diacritical_marks_for_symbols".intern(), new int[] { 8400, 8447 });
        registerBlock(table, "letterlike_symbols".intern(), new int[] { 8448, 8527 });
        registerBlock(table, "number_forms".intern(), new int[] { 8528, 8591 });
        registerBlock(table, "arrows".intern(), new int[] { 8592, 8703 });
        registerBlock(table, "mathematical_operators".intern(), new int[] { 8704, 8959 });
        registerBlock(table, "miscellaneous_technical".intern(), new int[] { 8960, 9215 });
        registerBlock(table, "control_pictures".intern(), new int[] { 9216, 9279 });
        registerBlock(table, "optical_character_recognition".intern(), new int[] { 9280, 9311 });
        registerBlock(table, "enclosed_alphanumerics".intern(), new int[] { 9312, 9471 });
        registerBlock(table, "box_drawing".intern(), new int[] { 9472, 9599 });
        registerBlock(table, "block_elements".intern(), new int[] { 9600, 9631 });
        registerBlock(table, "geometric_shapes".intern(), new int[] { 9632, 9727 });
        registerBlock(table, "miscellaneous_symbols".intern(), new int[] { 9728, 9983 });
        registerBlock(table, "dingbats".intern(), new int[] { 9984, 10175 });
        registerBlock(table, "miscellaneous_mathematical_symbols-a".intern(), new int[] { 10176, 10223 });
        registerBlock(table, "supplemental_arrows-a".intern(), new int[] { 10224, 10239 });
        registerBlock(table, "braille_patterns".intern(), new int[] { 10240, 10495 });
        registerBlock(table, "supplemental_arrows-b".intern(), new int[] { 10496, 10623 });
        registerBlock(table, "miscellaneous_mathematical_symbols-b".intern(), new int[] { 10624, 10751 });
        registerBlock(table, "supplemental_mathematical_operators".intern(), new int[] { 10752, 11007 });
        registerBlock(table, "miscellaneous_symbols_and_arrows".intern(), new int[] { 11008, 11263 });
        registerBlock(table, "glagolitic".intern(), new int[] { 11264, 11359 });
        registerBlock(table, "latin_extended-c".intern(), new int[] { 11360, 11391 });
        registerBlock(table, "coptic".intern(), new int[] { 11392, 11519 });
        registerBlock(table, "georgian_supplement".intern(), new int[] { 11520, 11567 });
        registerBlock(table, "tifinagh".intern(), new int[] { 11568, 11647 });
        registerBlock(table, "ethiopic_extended".intern(), new int[] { 11648, 11743 });
        registerBlock(table, "cyrillic_extended-a".intern(), new int[] { 11744, 11775 });
        registerBlock(table, "supplemental_punctuation".intern(), new int[] { 11776, 11903 });
        registerBlock(table, "cjk_radicals_supplement".intern(), new int[] { 11904, 12031 });
        registerBlock(table, "kangxi_radicals".intern(), new int[] { 12032, 12255 });
        // Code points 12256..12271, between kangxi_radicals and this entry, belong to no name in
        // the table.
        registerBlock(table, "ideographic_description_characters".intern(), new int[] { 12272, 12287 });
        registerBlock(table, "cjk_symbols_and_punctuation".intern(), new int[] { 12288, 12351 });
        registerBlock(table, "hiragana".intern(), new int[] { 12352, 12447 });
        registerBlock(table, "katakana".intern(), new int[] { 12448, 12543 });
        registerBlock(table, "bopomofo".intern(), new int[] { 12544, 12591 });
        registerBlock(table, "hangul_compatibility_jamo".intern(), new int[] { 12592, 12687 });
        registerBlock(table, "kanbun".intern(), new int[] { 12688, 12703 });
        registerBlock(table, "bopomofo_extended".intern(), new int[] { 12704, 12735 });
        registerBlock(table, "cjk_strokes".intern(), new int[] { 12736, 12783 });
        registerBlock(table, "katakana_phonetic_extensions".intern(), new int[] { 12784, 12799 });
        registerBlock(table, "enclosed_cjk_letters_and_months".intern(), new int[] { 12800, 13055 });
        registerBlock(table, "cjk_compatibility".intern(), new int[] { 13056, 13311 });
        registerBlock(table, "cjk_unified_ideographs_extension_a".intern(), new int[] { 13312, 19903 });
        registerBlock(table, "yijing_hexagram_symbols".intern(), new int[] { 19904, 19967 });
        registerBlock(table, "cjk_unified_ideographs".intern(), new int[] { 19968, 40959 });
        registerBlock(table, "yi_syllables".intern(), new int[] { 40960, 42127 });
        registerBlock(table, "yi_radicals".intern(), new int[] { 42128, 42191 });
        registerBlock(table, "lisu".intern(), new int[] { 42192, 42239 });
        registerBlock(table, "vai".intern(), new int[] { 42240, 42559 });
        registerBlock(table, "cyrillic_extended-b".intern(), new int[] { 42560, 42655 });
        registerBlock(table, "bamum".intern(), new int[] { 42656, 42751 });
        registerBlock(table, "modifier_tone_letters".intern(), new int[] { 42752, 42783 });
        registerBlock(table, "latin_extended-d".intern(), new int[] { 42784, 43007 });
        registerBlock(table, "syloti_nagri".intern(), new int[] { 43008, 43055 });
        registerBlock(table, "common_indic_number_forms".intern(), new int[] { 43056, 43071 });
        registerBlock(table, "phags-pa".intern(), new int[] { 43072, 43135 });
        registerBlock(table, "saurashtra".intern(), new int[] { 43136, 43231 });
        registerBlock(table, "devanagari_extended".intern(), new int[] { 43232, 43263 });
        registerBlock(table, "kayah_li".intern(), new int[] { 43264, 43311 });
        registerBlock(table, "rejang".intern(), new int[] { 43312, 43359 });
        registerBlock(table, "hangul_jamo_extended-a".intern(), new int[] { 43360, 43391 });
        registerBlock(table, "javanese".intern(), new int[] { 43392, 43487 });
        registerBlock(table, "myanmar_extended-b".intern(), new int[] { 43488, 43519 });
        registerBlock(table, "cham".intern(), new int[] { 43520, 43615 });
        registerBlock(table, "myanmar_extended-a".intern(), new int[] { 43616, 43647 });
        registerBlock(table, "tai_viet".intern(), new int[] { 43648, 43743 });
        registerBlock(table, "meetei_mayek_extensions".intern(), new int[] { 43744, 43775 });
        registerBlock(table, "ethiopic_extended-a".intern(), new int[] { 43776, 43823 });
        registerBlock(table, "latin_extended-e".intern(), new int[] { 43824, 43887 });
        registerBlock(table, "cherokee_supplement".intern(), new int[] { 43888, 43967 });
        registerBlock(table, "meetei_mayek".intern(), new int[] { 43968, 44031 });
        registerBlock(table, "hangul_syllables".intern(), new int[] { 44032, 55215 });
        registerBlock(table, "hangul_jamo_extended-b".intern(), new int[] { 55216, 55295 });
        // The surrogate areas from here to 57343 are registered like any other block; nothing in
        // this class treats them differently.
        registerBlock(table, "high_surrogates".intern(), new int[] { 55296, 56191 });
        registerBlock(table, "high_private_use_surrogates".intern(), new int[] { 56192, 56319 });
        registerBlock(table, "low_surrogates".intern(), new int[] { 56320, 57343 });
        registerBlock(table, "private_use_area".intern(), new int[] { 57344, 63743 });
        registerBlock(table, "cjk_compatibility_ideographs".intern(), new int[] { 63744, 64255 });
        registerBlock(table, "alphabetic_presentation_forms".intern(), new int[] { 64256, 64335 });
        registerBlock(table, "arabic_presentation_forms-a".intern(), new int[] { 64336, 65023 });
        registerBlock(table, "variation_selectors".intern(), new int[] { 65024, 65039 });
        registerBlock(table, "vertical_forms".intern(), new int[] { 65040, 65055 });
        registerBlock(table, "combining_half_marks".intern(), new int[] { 65056, 65071 });
        registerBlock(table, "cjk_compatibility_forms".intern(), new int[] { 65072, 65103 });
        registerBlock(table, "small_form_variants".intern(), new int[] { 65104, 65135 });
        registerBlock(table, "arabic_presentation_forms-b".intern(), new int[] { 65136, 65279 });
        registerBlock(table, "halfwidth_and_fullwidth_forms".intern(), new int[] { 65280, 65519 });
        // The last entry ends at 65535, the top of the range covered by the table.
        registerBlock(table, "specials".intern(), new int[] { 65520, 65535 });
        // Publishing only the finished local table means no lookup can see a half-filled map.
        blocks = table;
    }
}
