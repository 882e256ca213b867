package fontGenerator;

/**
 * A page line of a font description: the image file that holds glyphs.
 */
public final class BMFontPage {
    private final int line;
    /**
     * The value written on the page line. Glyphs refer to pages by list position, not by this id.
     */
    private final int id;
    private final String file;
    
    public BMFontPage(final int line, final int id, final String file) {
        this.line = line;
        this.id = id;
        this.file = file;
    }
    
    public final int getLine() {
        return this.line;
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final String getFile() {
        return this.file;
    }
}
