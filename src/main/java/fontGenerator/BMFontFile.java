/*
 * Groups the parts of one parsed font description: its info and common lines, its pages and its
 * chars. Both arrays are stored and returned as given, so callers share them.
 */
package fontGenerator;

public final class BMFontFile {
    private final BMFontInfo info;
    private final BMFontCommon common;
    private final BMFontPage[] pages;
    private final BMFontChar[] chars;
    
    public BMFontFile(final BMFontInfo info, final BMFontCommon common, final BMFontPage[] pages, final BMFontChar[] chars) {
        this.info = info;
        this.common = common;
        this.pages = pages;
        this.chars = chars;
    }
    
    public final BMFontInfo getInfo() {
        return this.info;
    }
    
    public final BMFontCommon getCommon() {
        return this.common;
    }
    
    public final BMFontPage[] getPages() {
        return this.pages;
    }
    
    public final BMFontChar[] getChars() {
        return this.chars;
    }
}
