/*
 * Builds a FontFile from one directive entry whose parts are the font path, optional character
 * ranges and an optional bits-per-pixel size. It resolves the font through the entry, picks a
 * reader by file extension, then parses ranges and size. Each problem is reported at the position
 * of the part that caused it, and the method returns null when no request can be built.
 */
package fontGenerator;

import com.fenreren.generator.font.format.BMFontFont;
import com.fenreren.generator.font.format.FntProjectFont;
import com.fenreren.generator.font.format.Font;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Parses a font entry into a font request.
 */
public final class FontEntryParser {

    /**
     * List of valid sizes.
     */
    private static final int[] validSizes = {1, 2, 4, 8};

    private final ErrorReport      consumer;

    public FontEntryParser(ErrorReport consumer) {
        this.consumer = consumer;
    }

    public final FontFile parse(DirectiveEntry data) {
        TextSource spec = data.getSpec();
        // Points the reporter at this declaration so the messages below refer to its text and
        // name.
        this.consumer.setSource(spec.getChars(), spec.getName());

        String[]        parts      = data.getParts();
        Message[] positions  = data.getPositions();

        // Too many parameters
        if (parts.length > 3) {
            this.consumer.report(((FontGeneratorMessage) positions[3]).tooManyParameters());
        }

        SourceEntry font = data.resolveMain();
        // resolveMain has already reported the missing resource, so there is nothing more to
        // report here.
        if (font == null) {
            return null;
        }
        Font binaryParser = null;
        // The extension is the text after the last '.', trimmed and lowercased, so "fonts/Big.FNT"
        // gives "fnt"; with no '.', the whole path is used.
        String extension = font.path.substring(font.path.lastIndexOf('.') + 1).trim().toLowerCase();
        switch (extension) {
            case "ejf": {
                binaryParser = new FntProjectFont(font);
                break;
            }
            case "fnt": {
                binaryParser = new BMFontFont(font, data);
                break;
            }
            // Add your own fonts there
            default: break;
        }
        if (binaryParser == null) {
            // Invalid extension
            this.consumer.report(((FontGeneratorMessage) positions[0]).unsupportedFormat());
            return null;
        }
        // Character ranges
        CodePointRange[] ranges = null;
        // The ranges part is split on ';' and items are handled from last to first. An item
        // without '(' is tried first as a name with no filter and, failing that, as explicit
        // ranges; "Name(F)" gives name "Name" and filters "F".
        if (parts.length > 1) {
            try {
                String windowString = parts[1];
                if (windowString != null) {
                    String temp = windowString.trim();
                    String[] rangeStringArray = temp.split(";");
                    int numWindows = rangeStringArray.length;

                    ArrayList <CodePointRange> rangeList = new ArrayList<>();
                    for (int i = numWindows ; --i >= 0;) {
                        String rangesString = rangeStringArray[i].trim();

                        int rangesStringStart = rangesString.indexOf('(');
                        boolean success = true;
                        if (rangesStringStart == -1) {
                            success = UnicodeBlocks.addFilteredRanges(rangeList, rangesString, null);
                            // Not filtered string
                            if (!success) {
                                UnicodeBlocks.addRanges(rangeList, rangesString);
                            }
                        }
                        else {
                            String name = rangesString.substring(0, rangesStringStart).trim();
                            String filtersString = rangesString.substring(rangesStringStart + 1, rangesString.length()).trim();
                            int length = filtersString.length();
                            // last character is not ')'
                            if (length == 0 || filtersString.charAt(length - 1) != ')') {
                                throw new ParseException(filtersString, 0);
                            }
                            filtersString = filtersString.substring(0, filtersString.length() - 1);
                            success = UnicodeBlocks.addFilteredRanges(rangeList, name, filtersString);
                            if (!success) {
                                throw new ParseException(rangesString, 0);
                            }
                        }
                    }
                    // Nothing has been parsed
                    if (rangeList.size() == 0) {
                        ranges = null;
                    }
                    else {
                        ranges = rangeList.toArray(new CodePointRange[0]);
                    }
                }
            }
            catch (ParseException pe) {
                this.consumer.report(((FontGeneratorMessage) positions[1]).parseError(pe.getMessage()));
                return null;
            }
        }
        // Size parameter
        int bpp = 1;
        if (parts.length > 2) {
            try {
                bpp = Integer.parseInt(parts[2]);
                if (!isValidSize(bpp)) {
                    FontGeneratorMessage message = (FontGeneratorMessage) positions[2];
                    message.messageId = 17;
                    this.consumer.report(message);
                    return null;
                }
            } catch (NumberFormatException nfe) {
                this.consumer.report(((FontGeneratorMessage) positions[2]).parseError(nfe.getMessage()));
                return null;
            }
        }
        // The status message is the first part's message, and the path is the normalized first
        // part.
        return new FontFile(
                binaryParser,
                font.toString(),
                ranges,
                bpp,
                DeclarationParser.resolvePath(parts),
                (FontGeneratorMessage) positions[0],
                spec.getName()
            );
    }

    private static boolean isValidSize(int size) {
        for (int i = 0; i < validSizes.length; i++) {
            if (validSizes[i] == size) {
                return true;
            }
        }
        return false;
    }
}
