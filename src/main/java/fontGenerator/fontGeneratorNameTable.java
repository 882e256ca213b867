package fontGenerator;

import java.util.HashMap;

/**
 * Unicode block names, mapped to their code point ranges.
 */
public final class fontGeneratorNameTable extends HashMap<String, fontGeneratorCodePointRange[]> {
}
