package fontGenerator;

/**
 * Parsed font: header data, pages and glyphs. The arrays are stored as given and returned without
 * copying, so changes made by callers are visible here.
 */
public final class fontGeneratorBitmapFont {
    private final fontGeneratorFontInfo info;
    private final fontGeneratorCommon common;
    private final fontGeneratorPage[] pages;
    private final fontGeneratorGlyph[] chars;
    
    public fontGeneratorBitmapFont(final fontGeneratorFontInfo info, final fontGeneratorCommon common, final fontGeneratorPage[] pages, final fontGeneratorGlyph[] chars) {
        this.info = info;
        this.common = common;
        this.pages = pages;
        this.chars = chars;
    }
    
    public final fontGeneratorFontInfo getInfo() {
        return this.info;
    }
    
    public final fontGeneratorCommon getCommon() {
        return this.common;
    }
    
    public final fontGeneratorPage[] getPages() {
        return this.pages;
    }
    
    public final fontGeneratorGlyph[] getChars() {
        return this.chars;
    }
}
