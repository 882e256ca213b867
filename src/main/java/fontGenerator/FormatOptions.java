/*
 * Adds the -format and -endianness options and stores their raw values; every other option is
 * passed on to ListOptions.parseOption.
 */
package fontGenerator;

/**
 * Options that also hold the output format and endianness.
 */
public class FormatOptions extends ListOptions {

    public String format;
    public String endianness;

    @Override
    public final boolean parseOption(String symbol, String value) {
        if (symbol.equals("-format")) {
            this.format = value;
            return true;
        }
        if (symbol.equals("-endianness")) {
            this.endianness = value;
            return true;
        }
        return super.parseOption(symbol, value);
    }
}
