/*
 * Parses a line-oriented BMFont text description into a BMFontFile, and also normalizes
 * slash-separated paths; instances separately hold a name, a text and a char array built from that
 * text. parse reads the input line by line and dispatches on the first word of each line (info,
 * common, page, char). It reads each key=value attribute with a regex built per key by
 * buildPattern. Numbers go through extractUnsignedInt or extractSignedInt, then checkRange
 * enforces 16-bit limits. Once the input is read, parse requires a common line, at least one page
 * and one char, and a valid page index for every char; any failure leaves parse unchecked through
 * sneakyThrow.
 */
package fontGenerator;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the name of a text, such as a list file, together with its text. Its static methods parse a
 * BMFont text description into a BMFontFile.
 */
public class TextSource {
    /**
     * Label for the text, such as a list file name; it is only stored and returned.
     */
    private final String name;
    private final String text;
    /**
     * Built once from text in the constructor; getChars returns this same array, so a caller that
     * writes to it changes what later callers see.
     */
    private final char[] chars;
    
    /**
     * Reads all lines before validating, so sections may come in any order. A repeated info or
     * common line replaces the earlier one, while page and char lines collect in file order. The
     * BufferedReader is closed by try-with-resources, and that also closes the given reader, on
     * success or failure.
     */
    public static BMFontFile parse(final Reader reader) {
        try {
            BMFontInfo info = null;
            BMFontCommon common = null;
            final List<BMFontPage> pages = new ArrayList<>();
            final List<BMFontChar> characters = new ArrayList<>();
            try (final BufferedReader in = new BufferedReader(reader)) {
                // One-based and advanced for every physical line, including blank and ignored
                // ones, so reported lines match the text.
                int lineNo = 1;
                String line;
                while ((line = in.readLine()) != null) {
                    // The tag is the first whitespace-delimited word; a blank line yields "" and
                    // lines with any other tag are skipped without error.
                    final String tag = line.trim().split("\\s")[0];
                    if (tag.equals("info")) {
                        final String face = extractString(lineNo, line, "face");
                        final boolean bold = extractBoolean(lineNo, line, "bold");
                        final boolean italic = extractBoolean(lineNo, line, "italic");
                        info = new BMFontInfo(face, bold, italic);
                    }
                    else if (tag.equals("common")) {
                        final int lineHeight = extractUnsignedShort(lineNo, line, "lineHeight");
                        final int base = extractUnsignedShort(lineNo, line, "base");
                        common = new BMFontCommon(lineNo, lineHeight, base);
                    }
                    else if (tag.equals("page")) {
                        final int id = extractUnsignedShort(lineNo, line, "id");
                        final String file = extractString(lineNo, line, "file");
                        pages.add(new BMFontPage(lineNo, id, file));
                    }
                    else if (tag.equals("char")) {
                        final int id = extractUnsignedShort(lineNo, line, "id");
                        final int x = extractUnsignedShort(lineNo, line, "x");
                        final int y = extractUnsignedShort(lineNo, line, "y");
                        final int width = extractUnsignedShort(lineNo, line, "width");
                        final int height = extractUnsignedShort(lineNo, line, "height");
                        // Offsets and advance may be negative, so they are read as signed 16-bit
                        // values, from -32768 to 32767; every other char field is unsigned.
                        final int xoffset = extractShort(lineNo, line, "xoffset");
                        final int yoffset = extractShort(lineNo, line, "yoffset");
                        final int xadvance = extractShort(lineNo, line, "xadvance");
                        final int page = extractUnsignedShort(lineNo, line, "page");
                        characters.add(new BMFontChar(lineNo, id, new Rectangle(x, y, width, height), xoffset, yoffset, xadvance, page));
                    }
                    ++lineNo;
                }
            }
            // Checks run in this order, so input that lacks both common and page lines reports the
            // missing common line.
            if (common == null) {
                throw new BMFontException("No header (no section 'common')");
            }
            if (pages.isEmpty()) {
                throw new BMFontException("No image (no section 'page')");
            }
            if (characters.isEmpty()) {
                throw new BMFontException("No character");
            }
            // The info line is optional and defaults to an empty face that is neither bold nor
            // italic.
            if (info == null) {
                info = new BMFontInfo("", false, false);
            }
            for (final BMFontChar ch : characters) {
                final int index = ch.getPage();
                // The page attribute is used as a position in the pages list, not matched against
                // page ids; with one page line, page=1 fails even if that page's id is 1. Negative
                // indices cannot reach here because page is read as unsigned.
                if (index >= pages.size() || pages.get(index) == null) {
                    throw new BMFontException("Invalid page", ch.getLine());
                }
            }
            return new BMFontFile(info, common, pages.toArray(new BMFontPage[0]), characters.toArray(new BMFontChar[0]));
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    private static String extractString(final int source, final String from, final String name) throws BMFontException {
        // The lazy group stops at the first quote that is followed by whitespace or end of line:
        // face="Arial Bold" bold=0 gives Arial Bold, and an inner quote followed by a letter stays
        // in the value.
        final Pattern pattern = Pattern.compile(buildPattern(name, "\"(.*?)\""));
        final Matcher matcher = pattern.matcher(from);
        requireMatch(source, name, matcher);
        return matcher.group(1);
    }
    
    private static int extractSignedInt(final int source, final String from, final String name) throws BMFontException {
        final Pattern pattern = Pattern.compile(buildPattern(name, "([-+]?\\d+)"));
        final Matcher matcher = pattern.matcher(from);
        requireMatch(source, name, matcher);
        // Integer.parseInt accepts the optional sign; digits beyond int range throw
        // NumberFormatException, which parse rethrows unchanged.
        return Integer.parseInt(matcher.group(1));
    }
    
    private static int extractShort(final int source, final String from, final String name) throws BMFontException {
        final int unchecked = extractSignedInt(source, from, name);
        return checkRange(source, name, unchecked, -32768, 32767);
    }
    
    private static int extractUnsignedShort(final int source, final String from, final String name) throws BMFontException {
        final int unchecked = extractUnsignedInt(source, from, name);
        return checkRange(source, name, unchecked, 0, 65535);
    }
    
    private static int extractUnsignedInt(final int source, final String from, final String name) throws BMFontException {
        final Pattern pattern = Pattern.compile(buildPattern(name, "([+]?\\d+)"));
        final Matcher matcher = pattern.matcher(from);
        requireMatch(source, name, matcher);
        // parseUnsignedInt accepts values up to 4294967295 and stores those above 2147483647 as
        // negative ints; "4294967295" becomes -1, which checkRange then rejects for unsigned
        // shorts.
        return Integer.parseUnsignedInt(matcher.group(1));
    }
    
    private static void requireMatch(final int line, final String name, final Matcher matcher) throws BMFontException {
        // find scans the whole line and takes the first match, and a failed find raises the error
        // with the current line number.
        if (!matcher.find()) {
            throw new BMFontException("Missing or invalid " + name, line);
        }
    }
    
    private static boolean extractBoolean(final int line, final String from, final String name) throws BMFontException {
        // 0 means false and any other unsigned value true, e.g. bold=1; bold=-1 does not match the
        // unsigned pattern and is reported as missing or invalid.
        return extractUnsignedInt(line, from, name) != 0;
    }
    
    private static String buildPattern(final String name, final String value) {
        // For "id" with an integer value this builds \sid=([+]?\d+)($|\s). The leading whitespace
        // keeps "id" from matching inside "pageid=", and the trailing group rejects "id=12px".
        return "\\s" + name + "=" + value + "($|\\s)";
    }
    
    private static int checkRange(final int source, final String name, final int unchecked, final int min, final int max) throws BMFontException {
        // Both bounds are inclusive: 65535 passes the unsigned check and 65536 fails it.
        if (unchecked < min || unchecked > max) {
            throw new BMFontException(name + " out of internal limits", source);
        }
        return unchecked;
    }
    
    public static String normalizePath(final String path) {
        // Backslashes become slashes and only one leading slash is removed: "\fonts\a.png" gives
        // "fonts/a.png", while "//a.png" gives "/a.png".
        String normalized = path.replace('\\', '/');
        if (normalized.startsWith(Character.toString('/'))) {
            normalized = normalized.substring(1, normalized.length());
        }
        return normalized;
    }
    
    public TextSource(final String name, final String text) {
        this.name = name;
        this.text = text;
        this.chars = text.toCharArray();
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getText() {
        return this.text;
    }
    
    public char[] getChars() {
        return this.chars;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T has no runtime effect, so the original throwable propagates as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), which the compiler
        // treats as ending the block.
        throw (T) thrown;
    }
}
