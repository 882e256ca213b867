/*
 * Base for converters that turn a font request into an output font. process decodes the font,
 * crops it to the requested ranges and validates it, then calls the subclass's convert. Any
 * failure is reported and yields false, and getFont stays null until a convert succeeds.
 * Subclasses may extend validate to reject more cases.
 */
package fontGenerator;

import com.fenreren.generator.ResourceItem;
import com.fenreren.generator.font.format.Font;

import java.io.IOException;

public abstract class FontConverter implements ResourceItem {

    private final  String outputPath;
    private final  String  name;

    private Font    convertedFont;

    protected FontConverter(String outputPath, String name) {
        this.outputPath = outputPath;
        this.name       = name;
    }

    protected abstract Font convert(Font font) throws IOException;

    public final String getOutputPath() {
        return this.outputPath;
    }

    @Override
    public final String getPath() {
        return this.name;
    }

    public final boolean process(FontFile request,
                                      ErrorReport reporter) {
        try {
            if (request.font == null) {
                throw request.status.unsupportedFormat();
            }
            // The font has to decode its internal data before being analyzed
            request.font.decode(request.status);
            request.font.crop(request.ranges);
            validate(request);
        }
        catch (FontGeneratorMessage e) {
            reporter.report(e);
            return false;
        }
        catch (Exception e) {
            reporter.report(request.status.readError());
            return false;
        }
        try {
            this.convertedFont = convert(request.font);
            return true;
        }
        catch (FontGeneratorMessage e) {
            reporter.report(e);
            return false;
        }
        catch (Exception e) {
            reporter.report(request.status.writeError(this.outputPath));
            return false;
        }
    }

    public final Font getFont() {
        return this.convertedFont;
    }

    /**
     * Checks run in order: zero height first, then missing characters, reported by reusing the
     * request's own status message with id 11.
     */
    protected void validate(FontFile request) {
        if (request.font.height == 0) {
            throw request.status.missingHeight();
        }
        else if (request.font.characters == null) {
            FontGeneratorMessage message = request.status;
            message.messageId = 11;
            throw message;
        }
        else if (request.font.identifiers == null) {
            request.font.identifiers = new int[0];
        }
    }
}
