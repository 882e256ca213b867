package fontGenerator;

import com.fenreren.generator.ResourceItem;

public final class AbsolutePathFormatter extends PathFormatter {

    @Override
    public final String normalizePath(ResourceItem font) {
        // An empty path throws at charAt(0) instead of becoming "/".
        String path = super.normalizePath(font);
        // Add a leading slash to make the path absolute
        return (path.charAt(0) != '/')? '/' + path: path;
    }
}
