package fontGenerator;

import com.fenreren.generator.ResourceItem;

public final class RelativePathFormatter extends PathFormatter {

    @Override
    public final String normalizePath(ResourceItem font) {
        // An empty path throws at charAt(0).
        String path = super.normalizePath(font);
        // Remove the leading slash of the path if it exists
        return path.charAt(0) == '/'? path.substring(1): path;
    }
}
