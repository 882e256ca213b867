package fontGenerator;

import com.fenreren.generator.font.format.Font;
import com.fenreren.generator.font.format.BinaryFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converts a font to the raw format and writes it to the output path.
 */
public final class RawFontConverter extends FontConverter {

    private final boolean bigEndian;

    public RawFontConverter(String outputPath, String name, boolean bigEndian) {
        // Both the written file and the reported path get the "_raw" suffix, e.g. "out/a" becomes
        // "out/a_raw".
        super(outputPath + "_raw", name + "_raw");
        this.bigEndian = bigEndian;
    }

    @Override
    protected final Font convert(Font font) throws IOException {
        // The file is opened only after the bytes are built, so a failure in encode leaves no
        // partial file behind.
        BinaryFont rawFont = new BinaryFont(font);
        byte[] output = rawFont.encode(this.bigEndian);
        FileOutputStream fos = null;
        try {
            File outputFile = new File(getOutputPath());
            fos = new FileOutputStream(outputFile);
            fos.write(output);
            fos.flush();
            return rawFont;
        }
        finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    @Override
    public final void validate(FontFile request) {
        super.validate(request);
        // Filtered fonts are not supported
        if (request.font.filters != 0) {
            FontGeneratorMessage message = FontGeneratorMessage.create(false);
            message.messageId = 23;
            throw message;
        }
        // Style bit 2 is not supported
        if ((request.font.styles & 0x4) != 0) {
            FontGeneratorMessage message = FontGeneratorMessage.create(false);
            message.messageId = 24;
            throw message;
        }
    }
}
