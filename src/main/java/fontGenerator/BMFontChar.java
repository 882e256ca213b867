/*
 * Holds one char line of a bitmap font description as read-only values: where the glyph lies in
 * its page image, the offsets and advance used to place it, and which page holds it.
 */
package fontGenerator;

import java.awt.Rectangle;

/**
 * A char line of a font description: where the glyph stands in its page, and how it is placed.
 */
public final class BMFontChar {
    private final int line;
    private final int id;
    /**
     * The constructor keeps the given Rectangle itself, so getX, getY, getWidth and getHeight read
     * its fields at the time of each call.
     */
    private final Rectangle bounds;
    private final int xOffset;
    private final int yOffset;
    private final int xAdvance;
    private final int page;
    
    public BMFontChar(final int line, final int id, final Rectangle bounds, final int xOffset, final int yOffset, final int xAdvance, final int page) {
        this.line = line;
        this.id = id;
        this.bounds = bounds;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xAdvance = xAdvance;
        this.page = page;
    }
    
    public final int getLine() {
        return this.line;
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final int getX() {
        return this.bounds.x;
    }
    
    public final int getY() {
        return this.bounds.y;
    }
    
    public final int getWidth() {
        return this.bounds.width;
    }
    
    public final int getHeight() {
        return this.bounds.height;
    }
    
    /**
     * xOffset, yOffset and xAdvance are kept as given, with no range check, so negative offsets
     * pass through unchanged.
     */
    public final int getXOffset() {
        return this.xOffset;
    }
    
    public final int getYOffset() {
        return this.yOffset;
    }
    
    public final int getXAdvance() {
        return this.xAdvance;
    }
    
    public final int getPage() {
        return this.page;
    }
}
