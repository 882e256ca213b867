package com.fenreren.generator;

import fontGenerator.PropertyWriter;
import fontGenerator.EntryFilter;
import fontGenerator.PropertyGroup;
import fontGenerator.GeneratorMessage;
import fontGenerator.ListOptions;
import fontGenerator.DirectorySource;
import fontGenerator.GeneratedFontsWriter;
import fontGenerator.DirectiveEntry;
import fontGenerator.Source;
import fontGenerator.DeclarationParser;
import fontGenerator.TextSource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.AntClassLoader;

/**
 * Base class for all resource generator tasks.
 *
 */
public abstract class ResourcesGenerator extends com.fenreren.product.Product {

        /** Separator between name and digest in the cache files. */
        private static final String pathSeparator = File.pathSeparator;

        /** Directories and files inside. */
        private ProviderList providers;

        /** previous fileName/MD5hash. */
        private final Map previousDigests = new HashMap();
        /** current fileName/MD5hash. */
        private final Map currentDigests = new HashMap();

        /** previous properties. */
        private final Map previousProperties = new HashMap();
        /** current properties. */
        private final Map currentProperties = new HashMap();
        
        /** paths recorded in the previous cache information. */
        private final List cachedPaths = new ArrayList();
        	
        /** The classpath changed since the previous run. */
        private boolean changed;

        /**
         * Simple constructor.
         */
        protected ResourcesGenerator() {
                super();
        }

        /**
         * Loads the cache information of the previous run.
         */
        protected final void loadCacheInfo() {
                // With strict set or no output folder, nothing is reset or read, and the maps keep
                // whatever they held before.
                if (isCacheEnabled()) {
                        previousDigests.clear();
                        currentDigests.clear();
                        cachedPaths.clear();

                        // Load the digest info file from the previous execution.
                        final File cacheInfo = getCacheInfoFile();
                        if (cacheInfo != null) {
                                try (BufferedReader r = new BufferedReader(new FileReader(cacheInfo))) {
                                        String line;
                                        while ((line = r.readLine()) != null) {
                                                // Each line is "name<separator>digest"; a line
                                                // without the separator makes records[1] throw, and
                                                // the catch below then skips all remaining lines.
                                                final String records[] = line.split(pathSeparator);
                                                previousDigests.put(records[0], records[1]);
                                        }
                                } catch (final Exception e) {
                            		logInfo(1, new StringBuilder("Cannot read cache information file")
                                        .append(cacheInfo).append(" ").append(e.toString())
                                        .toString(), false);
                                }                                
                        } else {
                        	logInfo(1,"Do not use cache information file", false);
                        }

                        // load the previous properties
                        loadProperties();

                        // compute classpath records.
                        checkClasspath();

                        // fill cache paths list with loaded records.
                        cachedPaths.addAll(previousDigests.keySet());
                }
        }

        /**
         * Saves the cache information for the next run.
         */
        protected final void saveCacheInfo() {
                if (isCacheEnabled()) {
                        // Save the digest info file for the next execution.
                        final File cacheInfo = getCacheInfoFile();
                        if (cacheInfo != null) {
                                try (BufferedWriter w = new BufferedWriter(new FileWriter(cacheInfo))) {                                        
                                        for (final Iterator key = currentDigests.keySet().iterator(); key.hasNext();) {
                                                final Object name = key.next();
                                                w.write(name.toString());
                                                w.write(pathSeparator);
                                                w.write((String) currentDigests.get(name));
                                                w.newLine();
                                        }
                                } catch (final IOException e) {
                                	logInfo(1, new StringBuilder("Cannot create cache information file ")
                                                .append(e.toString()).toString(), false);
                                }                                
                        } else {
                        	logInfo(1,"Do not use cache information file", false);
                        }

                        // save properties for the next execution
                        saveProperties();

                        // delete useless file
                        cleanDirectory(new File(getOptions().outputFolder));
                }
        }

        /**
         * Remove any useless files in the cache directory.
         *
         * @param directory the directory to clean
         */
        private void cleanDirectory(final File directory) {
                if (directory.isDirectory()) {
                        // Children are cleaned first so a folder emptied by this pass can be
                        // removed right away; the output folder itself goes too if nothing is
                        // left.
                        for (final File element : directory.listFiles()) {
                                cleanDirectory(element);
                        }
                        // listFiles returns null for an unreadable folder, which would make this
                        // line throw.
                        if (directory.listFiles().length == 0) {
                                directory.delete();
                        }
                } else {
                        if (!isCacheFile(directory)) {
                                directory.delete();
                        }
                }
        }

        /**
         * Initializes the set of directories and files that will be searched
         * for resources.
         *
         */
        protected final void prepareProviders() {
                final ListOptions options = getOptions();
                final Source[] root;
                if (options.classpath == null) {
                        root = new Source[] {};
                } else {
                        // The classpath string is split using the separator from the options, not
                        // File.pathSeparator.
                        root = GeneratedFontsWriter.parseSources(options.classpath, options.pathSeparator);
                }
                
                if (isLevelEnabled(9, false))
                        for (final Source rootdir : root) {
                        	logInfo(9, "\t- " + rootdir, false);
                        }
                providers = new ProviderList(root);
        }

        public ListOptions getOptions() {
                return (ListOptions) options;
        }

        /**
         * Reads the contents of inputfiles into sources.
         */
        private DirectiveEntry[] readSourceFiles(final String inputfiles) {
                final List sources = new ArrayList();
                // Names are separated by commas with no trimming, so "a.txt, b.txt" looks for a
                // file named " b.txt".
                for (final String path : inputfiles.split(",")) {
                        final File file = new File(path);
                        if (!file.exists() || !file.isFile() || !file.canRead()) {
                        	// A missing, non-regular or unreadable file is reported and skipped;
                        	// reading goes on with the next name.
                        	report.report(createMessage(false).fileNotFound(path));
                        } else {
                                try {
                                        final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                                        loadSource(new TextSource(path, text), sources);
                                } catch (final FileNotFoundException e) {
                                	report.report(createMessage(false).fileNotFound(path));
                                } catch (final IOException e) {
                                	report.report(createMessage(false).readError(path));
                                }
                        }
                }
                return (DirectiveEntry[]) sources.toArray(new DirectiveEntry[sources.size()]);
        }

        /**
         * Collects the DirectiveEntry files taken into account for the
         * generator.
         *
         *
         * @return the array of DirectiveEntry objects for each file found
         */
        public final DirectiveEntry[] collectResources() {
                final ListOptions options = getOptions();
                final String inputfiles = options.getList();
                // An explicit list takes precedence; the extension filter is used only when no
                // list is given.
                if ((inputfiles != null) && (inputfiles.length() != 0)) {
                        return readSourceFiles(inputfiles);
                } else {
                        final String exts = options.getListExtension();
                        if ((exts != null) && (exts.length() != 0)) {
                                // Use an extension filter based on the task extensions property
                                final ExtensionFilter extensionFilter = new ExtensionFilter(this, exts.split(","));
                                final List sources = new ArrayList();
                                processProvider(extensionFilter, sources);
                                return (DirectiveEntry[]) sources.toArray(new DirectiveEntry[sources.size()]);
                        } else {
                                final GeneratorMessage message = createMessage(false);
                                // With neither a list nor extensions set, a message of kind 1 is
                                // reported and an empty array is returned.
                                message.messageId = 1;
                                report.report(message);
                        }
                        return new DirectiveEntry[0];
                }
        }

        /**
         * Decode a set of sources for each prvoder.
         *
         *
         * @param extensionFilter the filter of accepted entries
         * @param sources the output sources found
         */
        private void processProvider(final EntryFilter extensionFilter, final List sources) {
                // Goes through ProviderList.iterate, so each call to this method raises the
                // iteration count.
                for (final Source provider : (Iterable<Source>) providers.iterate()) {
                        if (provider instanceof DirectorySource) {
                                ProviderList.recordPass();
                        }
                        final String[] entryNames = provider.listEntries(extensionFilter);
                        for (final String entryName : entryNames) {
                                final byte[] entryContents = provider.readBytes(entryName);
                                final String textName = provider.getDisplayName(entryName);
                                try {
                                        // Every entry is decoded as UTF-8, whatever its real
                                        // encoding.
                                        loadSource(new TextSource(textName, new String(entryContents,"UTF-8")), sources);
                                } catch (final UnsupportedEncodingException e) {
                                	report.report(createMessage(false).readError(textName));                                        
                                }
                        }
                }
        }

        /**
         *  Writes the bundle file containing the given resources.
         *
         * @param out Collection of resources to be added
         * @param compress flag passed to the archive writer
         * @param generators File generators
         */
        public final void writeArchive(final ResourceItem[] out, final boolean compress, final PropertyGroup... generators) {
                // Returns without writing anything when no output file is set, as happens when
                // setOutputFile was given an empty string.
                final String outfile = ((ListOptions) options).outputFile;
                if (outfile == null)
                        return;

                try {
                        final PropertyWriter af = new PropertyWriter(new File(outfile), compress);
                        for (final PropertyGroup g: generators)
                                af.register(g.name, g.separator, g.formatter);

                        af.populate(out);
                        af.store(new File(outfile));
                } catch (final Throwable e) {
                	report.report(new GeneratorMessage().writeError(outfile));                        
                }
        }

        /**
         * Writes the generated resources list file.
         *
         * @param list the list of things to dump
         * @param baseName the base name of the ".resources.list" file to dump
         */
        public final void writeResourceList(final ResourceItem[] list, final String baseName) {
                if ((list == null) || (list.length == 0)) {
                        return;
                }
                final ListOptions options = getOptions();
                final String outdir = options.outputFolder;
                if (outdir == null) {
                        return;
                }
                final String fileOut = outdir + File.separator + baseName + ".resources.list";
                try (FileWriter writer = new FileWriter(fileOut);
                                BufferedWriter buffered = new BufferedWriter(writer);
                                PrintWriter stream = new PrintWriter(buffered)) {
                        for (final ResourceItem resource : list) {
                                if (resource != null) {
                                        // Appending "" turns a null path into the text "null"
                                        // rather than throwing.
                                        String path = resource.getPath() + "";
                                        path = path.replace('\\', '/');
                                        // An empty path makes charAt(0) throw; the catch below
                                        // turns that into one report and drops the remaining
                                        // lines.
                                        if (path.charAt(0) == '/') {
                                                path = path.substring(1);
                                        }
                                        stream.println(path);
                                }
                        }
                } catch (final Exception e) {
                	report.report(new GeneratorMessage().writeError(fileOut));
                }

        }

        /**
         * Loads a single text resource able to be processed by the generator.
         *
         * @param source The encapsulated contents of the file or URL
         * @param sources The list of files read by the generator
         */
        private void loadSource(final TextSource source, final List sources) {
                // The digest is recorded before parsing, so the cache check can compare it against
                // the previous run while the parse is under way.
                recordDigest(source);
                report.setSource(source.getChars(), source.getName());

                logInfo(1, new StringBuilder("Loading ")
                        .append(source.getName()).toString(), false);
                final DeclarationParser parser = DeclarationParser.create(source);
                parser.parse(getReport(), providers, cachedPaths, sources);
        }

        /**
         * Compute the MD5 digest for the contents of a source.
         *
         * @param source the text source to compute
         */
        private void recordDigest(final TextSource source) {
                this.storeDigest(source.getName(), source.getText().getBytes());
        }

        /**
         * Compute the MD5 digest for the contents of a stream.
         *
         * @param name The resource name
         * @param stream input stream associated to a Java resource
         */
        protected final void recordStream(final String name, final BufferedInputStream stream) {
                try {
                        // Reads only the number of bytes available() reports, which can be fewer
                        // than the whole stream holds.
                        final byte[] data = new byte[stream.available()];
                        final DataInputStream dataStream = new DataInputStream(stream);
                        dataStream.readFully(data);
                        storeDigest(name, data);
                } catch (final IOException e) {
                	logInfo(1, "Cannot read file" + name, false);
                }
        }

        /**
         * Store the MD5 digest for the contents.
         *
         * @param name the resource name
         * @param data its contents
         */
        private void storeDigest(final String name, final byte[] data) {
                final String digest = md5Hex(data);
                currentDigests.put(name, digest);
        }

        /**
         * Determines whether the specified resource must be generated again
         * instead of being taken from the cache.
         *
         * @param name the resource name
         * @return false only when the cache is enabled, the classpath is
         *         unchanged and the digest of the resource matches
         */
        protected final boolean mustRegenerate(final String name) {
                if (isCacheEnabled()) {
                        if (!this.changed && digestMatches(name)) {
                                return false;
                        }
                        return true;
                } else {
                        return true;
                }
        }

        /**
         * Determines if the specified digest matches the previous versions.
         *
         * @param name the resource name
         */
        private boolean digestMatches(final String name) {
                final String current = (String) currentDigests.get(name);
                final String previous = (String) previousDigests.get(name);
                // A name missing from the current digests never matches, even if it was present in
                // the previous run.
                if ((current != null) && current.equals(previous)) {
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * Determines whether caching is enabled for this task. This is true if
         * the cache is not disabled and an output folder is set.
         *
         * @return true if caching is enabled
         */
        public final boolean isCacheEnabled() {
                // Strict mode, a null output folder and an empty output folder each turn the cache
                // off.
                if ((getOptions().strict) || (getOptions().outputFolder == null) || (getOptions().outputFolder.length() <= 0)) {
                        return false;
                } else {
                        return true;
                }
        }

        /**
         * Returns a File object that stores the list digests, or null if no
         * output folder is set.
         *
         */
        private File getCacheInfoFile() {
                final String outdir = getOptions().outputFolder;
                if ((outdir != null) && (outdir.length() > 0)) {
                        final File directory = new File(outdir);
                        final File cacheInfoFile = new File(directory, "cache_info");
                        return cacheInfoFile;
                } else {
                        return null;
                }
        }

        /**
         * Load the properties list digests.
         */
        private void loadProperties() {
                if (isCacheEnabled()) {
                        // Load the properties file from the previous execution.
                        final File propertiesFile = getPropertiesFile();
                        try (BufferedReader r = new BufferedReader(new FileReader(propertiesFile))) {
                                String line;
                                while ((line = r.readLine()) != null) {
                                        // Uses the same "name<separator>value" line format as the
                                        // cache info file.
                                        final String records[] = line.split(pathSeparator);
                                        previousProperties.put(records[0], records[1]);
                                }
                        } catch (final Exception e) {
                    		logInfo(1, new StringBuilder("Cannot read image properties cache information file")
                                .append(propertiesFile).append(" ").append(e.toString())
                                .toString(), false);
                        }
                }
        }

        /**
         * Save the properties list digests.
         */
        private void saveProperties() {
                if (isCacheEnabled()) {
                        // Save the properties file for the next execution.
                        final File propertiesFile = getPropertiesFile();
                        try (BufferedWriter w = new BufferedWriter(new FileWriter(propertiesFile))) {
                                for (final Iterator key = currentProperties.keySet().iterator(); key.hasNext();) {
                                        final Object name = key.next();
                                        w.write(name.toString());
                                        w.write(pathSeparator);
                                        w.write((String) currentProperties.get(name));
                                        w.newLine();
                                }
                        } catch (final IOException ioe) {
                        	logInfo(1, new StringBuilder("Cannot create image properties cache information file ")
                                        .append(ioe.toString()).toString(), false);
                        }
                }
        }

        /**
         * Returns a File object that stores the properties.
         *
         */
        private File getPropertiesFile() {
                final File directory = new File(getOptions().outputFolder);
                final File cacheInfoFile = new File(directory, "cache_properties");

                return cacheInfoFile;
        }

        /**
         * Determines if a current property value differs from the previous one.
         * Only checked when both sets have the same size.
         */
        protected final boolean propertiesChanged() {
                loadExtraProperties(currentProperties);
                // If the number of properties differs, this returns false, the same as when
                // nothing changed.
                if (currentProperties.size() == previousProperties.size()) {
                        for (final Iterator key = currentProperties.keySet().iterator(); key.hasNext();) {
                                final String name = (String)key.next();
                                final String currentValue = (String)currentProperties.get(name);
                                final String previousValue = (String)previousProperties.get(name);
                                // Throws NullPointerException if a current property has a null
                                // value.
                                if (!currentValue.equals(previousValue)) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        /**
         * Hook for subclasses to add the properties compared between runs.
         *
         * @param properties The set of extra properties to record
         */
        protected void loadExtraProperties(final Map properties) {
                // NOOP
        }

        /**
         * Builds a classpath summary.
         * Determines file by file if the cache should be used.
         */
        private void checkClasspath() {
                String classPath;
                final ClassLoader classLoader = ResourcesGenerator.class.getClassLoader();
                // When loaded by Ant, the classpath comes from its loader; otherwise it comes from
                // the java.class.path system property.
                if (classLoader instanceof AntClassLoader) {
                        final AntClassLoader loader = (AntClassLoader) classLoader;
                        classPath = loader.getClasspath();
                } else {
                        classPath = System.getProperty("java.class.path");
                }
                final String[] classPathEntries = classPath.split(File.pathSeparator);
                boolean modified = false;

                boolean clean= false;
                final List acceptedPaths = new ArrayList();
                for (final String name : classPathEntries) {
                        final File f = new File(name);
                        // The first entry that is not a regular file, such as a folder, marks the
                        // classpath as changed and stops the scan there.
                        if (!f.isFile()){ /* An entry that is not a file marks the classpath as changed. */
                                clean = modified = true;
                                break;
                        }
                        if (acceptClasspathEntry(f)) {
                                recordFile(name);
                                acceptedPaths.add(name);
                                // Any accepted entry whose digest differs from the previous run,
                                // or is new, marks the classpath as changed.
                                modified |= !digestMatches(name);
                        }
                }

                /* Forget the digests recorded for the accepted entries. */
                if(clean){
                        // Removes the digests of the entries accepted before the break, so they
                        // are not saved to the cache info file.
                        for(final Iterator i = acceptedPaths.iterator(); i.hasNext();){
                                currentDigests.remove(i.next());
                        }
                }

                changed = modified;
        }

        /**
         * Determines whether the classpath entry should be considered a file or not.
         *
         * @param file The classpath entry
         */
        protected boolean acceptClasspathEntry(final File file) {
                return true;
        }

        /**
         * Get the MD5 digest and store into the current digests.
         *
         * @param name the name of the file
         */
        private void recordFile(final String name) {
                try {
                        final File file = new File(name);
                        final byte[] data = Files.readAllBytes(file.toPath());
                        storeDigest(name, data);
                } catch (final IOException e) {
                	logInfo(1, "Cannot read file" + name, false);
                }
        }

        /**
         * Determines if the file should be excluded from the delete cache
         * operation.
         *
         * @param file  the file that may need to be included.
         */
        protected boolean isCacheFile(final File file) {
                final String name = file.getName();
                if (name.startsWith("cache_info") || name.startsWith("cache_properties")) {
                        return true;
                } else {
                        return false;
                }
        }

        private static String md5Hex(final byte[] source) {
        		MessageDigest md;
                try {
                        md = MessageDigest.getInstance("MD5");
                        md.update(source);
                        final byte raw[] = md.digest();
                        final StringBuilder hash = new StringBuilder(2 * raw.length);
                        for (int i = 0; i < raw.length; i++) {
                                // Masking with 0xff keeps negative bytes positive, so byte -1
                                // becomes "ff" and not "ffffffff".
                                String s = Integer.toHexString(raw[i] & 0xff);
                                // A single digit gets a leading zero, so byte 10 gives "0a"; every
                                // digest is 32 hex digits, in upper case.
                                if (s.length() == 1) {
                                        hash.append('0');
                                }
                                hash.append(s);
                        }
                        return hash.toString().toUpperCase();
                } catch (final NoSuchAlgorithmException e) {
                        // Returns null when MD5 is not available; storeDigest then stores null,
                        // and saveCacheInfo would write it out as the text "null".
                        return null;
                }
        }

        /**
         * Creates a new message for this task.
         *
         * @param warn flag passed to the message
         * @return the new message
         */
        protected abstract GeneratorMessage createMessage(boolean warn);

        public com.fenreren.product.ProductOptions getProductOptions() {
                return getOptions();
        }

}
