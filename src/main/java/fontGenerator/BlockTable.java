package fontGenerator;

import java.util.HashMap;

/**
 * Unicode block names, mapped to their code point ranges.
 */
public final class BlockTable extends HashMap<String, CodePointRange[]> {
}
