package fontGenerator;

import com.fenreren.generator.ProviderList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class is the front-end to the logic of resolving a sub-resource. It provides a flexible API for this purpose.
 *
 */
public final class DirectiveEntry {

    /**
     * The declaration of the owning directive
     */
    private final TextSource spec;

    /**
     * The parts of this directive declaration
     */
    private final String[] parts;

    /**
     * The positions to use for writing messages related to the parts
     */
    private final Message[] positions;

    /**
     * The file resolver.
     */
    private final ProviderList resolver;

    private final ErrorReport reporter;

    /**
     * The current context (search paths)
     */
    private final List searchPaths;

    /**
     * This method constructs a lightweight parser.
     *
     * @param spec
     *            The declaration of the owning directive.
     * @param parts
     *            The parts of this directive declaration.
     * @param positions
     *            The positions to use for messages.
     * @param outputResolver
     *            The file resolver.
     * @param reporter
     *            The message reporter.
     * @param globalSearchPaths
     *            The current context (search paths).
     */
    public DirectiveEntry(TextSource spec, String[] parts, Message[] positions,
            ProviderList outputResolver, ErrorReport reporter, List globalSearchPaths) {
        this.spec = spec;
        this.parts = parts;
        this.positions = positions;
        this.resolver = outputResolver;
        this.reporter = reporter;
        this.searchPaths = globalSearchPaths;
    }

    public final String[] getParts() {
        return this.parts;
    }

    public final Message[] getPositions() {
        return this.positions;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();

        for (int i = -1; ++i < this.parts.length;) {
            builder.append("[param ").append(i).append("] ").append(this.parts[i]).append('\n');
        }
        return builder.toString();
    }

    public final TextSource getSpec() {
        return this.spec;
    }

    /**
     * Resolves the resource named by the first part.
     *
     * @return A {@link SourceEntry} aimed for getting an input stream allowing to access it, <code>null</code> if the
     *         resource was not found.
     */
    public final SourceEntry resolveMain() {
        // The first part names the main font file, looked up through the search paths first and
        // then the classpath entries.
        return locate(TextSource.normalizePath(this.parts[0]));
    }

    /**
     * Resolves a sub-resource (or dependency). The given path is considered relative to the input first part.
     *
     * @param path
     *            The path to resolve, expressed with '/' as file separator.
     * @return A {@link SourceEntry} aimed for getting an input stream allowing to access it, <code>null</code> if the
     *         dependency was not found.
     */
    public final SourceEntry resolve(String path) {
        // With no '/' in the first part, lastIndexOf returns -1 and the path stays as it is.
        String normPath = TextSource.normalizePath(path);
        String pathPart = TextSource.normalizePath(this.parts[0]);
        int dirSep = pathPart.lastIndexOf('/');

        String resolved = pathPart.substring(0, dirSep + 1) + normPath;
        return locate(resolved);
    }

    /**
     * This method tries to convert a filename (given by its absolute path) into a {@link SourceEntry} using the search
     * paths.
     *
     * @param filename
     *            The filename to convert.
     * @return The {@link SourceEntry} object if found, null otherwise.
     */
    private SourceEntry locate(String filename) {
        // Explicit search paths win over the resolver's classpath entries.
        SourceEntry dependency = searchClasspath(filename);
        if (dependency != null) {
            return dependency;
        }
        Iterator it = this.resolver.iterate().iterator();

        while (it.hasNext()) {
            Source entry = (Source) it.next();

            if (entry instanceof JarSource) {
                List listEntries = listJarEntries(entry.getFile().getAbsolutePath());
                if (listEntries != null && listEntries.contains(filename))
                    return new SourceEntry(entry, filename);
            }
            else {
                if (entry.hasEntry(filename))
                    return new SourceEntry(entry, filename);
            }
        }
        // A failed lookup reports code 6 on the first part's shared message and returns null.
        Message message = this.positions[0];
        message.messageId = 6;
        this.reporter.report(message);
        return null;
    }

    private SourceEntry searchClasspath(String filename) {
        Iterator it = this.searchPaths.iterator();
        SourceEntry dependency = null;
        while (it.hasNext()) {
            String path = (String) it.next();
            int bracketPos = path.indexOf('[');
            // The entry is a jar archive
            if (bracketPos != -1) {
                dependency = resolveInArchive(path, bracketPos, filename);
            }
            else {
                dependency = resolveInDirectory(path, filename);
            }
            if (dependency != null) {
                return dependency;
            }

        }
        return null;
    }

    private SourceEntry resolveInArchive(String path, int bracketPos, String filename) {
        // The entry is in the jar archive
        if (path.endsWith(filename + ']')) {
            String archiveFileName = path.substring(0, bracketPos);
            List listEntries = listJarEntries(archiveFileName);
            if (listEntries != null && listEntries.contains(filename)) {
                // The archive must also be one of the resolver's entries, or null is returned.
                return resolveEntry(archiveFileName, filename);
            }
        }
        return null;
    }

    /**
     * Entry lists are cached per archive path for the life of the class and are never refreshed.
     */
    private static final Map cache = new HashMap();

    private static List listJarEntries(String absPath) {
        List ret = (List) cache.get(absPath);
        if (ret == null) {
            try {
                JarFile file = null;
                try {
                    file = new JarFile(absPath);
                    ProviderList.recordPass();
                    Enumeration enumEntries = file.entries();
                    ret = new ArrayList();
                    while (enumEntries.hasMoreElements()) {
                        JarEntry entry = (JarEntry) enumEntries.nextElement();
                        ret.add(entry.getName());
                    }
                    cache.put(absPath, ret);
                }
                finally {
                    if (file != null)
                        file.close();
                }
            }
            catch (IOException e) {
                // Nothing to do.
            }
        }
        return ret;
    }

    private SourceEntry resolveInDirectory(String path, String filename) {
        // The entry is in a directory
        if (path.endsWith(filename)) {
            File file = new File(path);
            if (file.exists()) {
                return resolveEntry(path.substring(0, path.length() - filename.length()),
                        filename);
            }
        }
        return null;
    }

    private SourceEntry resolveEntry(String directory, String fileName) {
        File file = new File(directory);
        Iterator it = this.resolver.iterate().iterator();

        while (it.hasNext()) {
            Source entry = (Source) it.next();

            if (entry.getFile().equals(file)) {
                return new SourceEntry(entry, fileName);
            }
        }
        return null;
    }

}
