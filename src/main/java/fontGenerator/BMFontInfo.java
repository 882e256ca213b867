package fontGenerator;

/**
 * The info line of a font description: the face and its style.
 */
public final class BMFontInfo {
    /**
     * May be empty, because TextSource.parse gives an empty face when there is no info line.
     */
    private final String face;
    private final boolean bold;
    private final boolean italic;
    
    public BMFontInfo(final String face, final boolean bold, final boolean italic) {
        this.face = face;
        this.bold = bold;
        this.italic = italic;
    }
    
    public final String getFace() {
        return this.face;
    }
    
    public final boolean isBold() {
        return this.bold;
    }
    
    public final boolean isItalic() {
        return this.italic;
    }
}
