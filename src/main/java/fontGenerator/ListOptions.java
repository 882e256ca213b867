/*
 * Holds the command-line settings common to the generator and fills them from option and value
 * pairs. parseOption returns true when it recognizes an option and false otherwise, and
 * FormatOptions falls back to it. quiet, strict and extraClasspaths are not set by any option
 * handled here.
 */
package fontGenerator;

import com.fenreren.product.ProductOptions;

import java.io.PrintStream;

/**
 * Holds the common command-line options of the generator.
 */
public class ListOptions extends ProductOptions {

    public String classpath;
    public boolean quiet;
    public String extraClasspaths;
    /**
     * Stays ':' unless -pathSeparator or setPathSeparator supplies a value of exactly one
     * character.
     */
    public char pathSeparator = ':';
    public boolean strict;
    public String outputFile;
    public String outputFolder;
    private String list;
    private String listExtension;


    /** {@inheritDoc} */
    @Override
    public final void printUsage(PrintStream output) {
        output.println("-list file\n\tPath to list-file to process");
        output.println("-outputFile file\n\tOutput file");
        output.println("-classpath path\n\tOutput classpath");
        output.println("-pathSeparator path\n\tSeparator for path in classpath (usually : or ;)");
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean parseOption(String property, String value) {
        if (property.equals("-classpath")) {
            this.classpath = value;
            return true;
        }
        if (property.equals("-pathSeparator")) {
            setPathSeparator(value);
            return true;
        }
        // The -list value is stored as given, while setList trims it.
        if (property.equals("-list")) {
            this.list = value;
            return true;
        }
        // Accepted, and its value is discarded.
        if (property.equals("-invalidFormats")) {
            return true;
        }
        if (property.equals("-outputFile")) {
            this.outputFile = value;
            return true;
        }
        if (property.equals("-outputFolder")) {
            this.outputFolder = value;
            return true;
        }
        // False tells the caller that the option is not known at this level.
        return false;
    }

    /**
     * The value is trimmed first, so " ; " sets ';', while "::" or "" leaves the separator
     * unchanged.
     */
    public final void setPathSeparator(String separator) {
        separator = separator.trim();
        if (separator.length() == 1) {
            this.pathSeparator = separator.charAt(0);
        }
    }

    public final void setList(String file) {
        this.list = file.trim();
    }

    public final String getList() {
        return this.list;
    }

    public final void setListExtension(String listExtension) {
        this.listExtension = listExtension;
    }

    public final String getListExtension() {
        return this.listExtension;
    }

}
