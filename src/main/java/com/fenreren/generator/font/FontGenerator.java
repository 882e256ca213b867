/*
 * Converts the font entries found among the resources into font files and writes the outputs that
 * list them, skipping conversion for an entry whose description matches the cache. process drives
 * the run: it empties the per-run state, reads the byte order, loads the cache file into
 * cachedHashes and cachedHeapSizes, then has loadProperties parse each entry and either convert it
 * or reuse it, filling currentHashes, heapUsages and generatedFonts. The written outputs then
 * depend on the quiet option. The run ends by appending the largest heap usage to the output file
 * and rewriting the cache file from currentHashes and heapUsages.
 */
package com.fenreren.generator.font;

import com.fenreren.generator.ResourcesGenerator;
import com.fenreren.product.ProductOptions;

import fontGenerator.CodePointRange;
import fontGenerator.RawFontConverter;
import fontGenerator.FontFile;
import fontGenerator.FontEntryParser;
import fontGenerator.FormatOptions;
import fontGenerator.FontGeneratorMessage;
import fontGenerator.FontConverter;
import fontGenerator.FontReport;
import fontGenerator.GeneratedFontsWriter;
import fontGenerator.ListOptions;
import fontGenerator.DirectiveEntry;
import fontGenerator.GeneratorMessage;
import fontGenerator.AbsolutePathFormatter;
import fontGenerator.ZipFontExporter;
import fontGenerator.PropertyGroup;
import fontGenerator.ErrorReport;
import fontGenerator.RelativePathFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class FontGenerator extends ResourcesGenerator {

    /**
     * Separates the fields of each cache line; File.pathSeparator depends on the platform, ':' on
     * Unix-like systems and ';' on Windows.
     */
    private static final String pathSeparator = File.pathSeparator;
    
    /**
     * Each constructor call sets this to the newest generator, and loadProperties logs heap usage
     * through it.
     */
    public static FontGenerator instance = null;
    /**
     * Heap sizes read from the cache file, keyed by font file path; a line without a third field
     * maps to 0.
     */
    private final Map cachedHeapSizes;
	/**
	 * Hashes read from the cache file, keyed by the same path, which loadProperties compares with
	 * describeEncoding.
	 */
	private final Map cachedHashes;
    /**
     * Hashes of this run's entries; their keys are exactly the lines saveProperties writes.
     */
    private final Map currentHashes;
    /**
     * loadProperties puts an entry here for every key it adds to currentHashes, and saveProperties
     * relies on that when it unboxes each value.
     */
    private final Map heapUsages;
	/**
	 * Converters that were converted or reused from cache, in the order loadProperties visits the
	 * entries; isCacheFile and isGeneratedFile read it.
	 */
	private final List generatedFonts;
    private boolean bigEndian;

	public FontGenerator() {
		super();
		instance = this;
		cachedHeapSizes = new HashMap();
		cachedHashes = new HashMap();
		currentHashes = new HashMap();
		heapUsages = new HashMap();
		generatedFonts = new ArrayList();
	}

	/**
	 * The command line: see the usage, printed when there is no argument.
	 */
	public static void main(String[] args) {
		new FontGenerator().run(args);
	}
	@Override
	public final ProductOptions newOptions() {
		return new FormatOptions();
	}

	@Override
	public final void process() {
		// The maps and the list live across runs, so they are emptied first to keep results of an
		// earlier process call out of this one.
		cachedHeapSizes.clear();
		cachedHashes.clear();
		currentHashes.clear();
		heapUsages.clear();
		generatedFonts.clear();
		try {
			prepareProviders();
			// This must be read before loadProperties, because RawFontConverter takes the byte
			// order when it is built.
			bigEndian = GeneratedFontsWriter.isBigEndian(this);
			// Stops before any cache work when preparing the providers or reading the byte order
			// produced errors.
			if (report.hasErrors())
				return;
			loadCacheInfo();
			if (isCacheEnabled()) {
				File f = getPropertiesFile();
				try (BufferedReader in = new BufferedReader((new FileReader(f)))) {
					// Each line is key, hash and an optional heap size; a line without a separator
					// throws on split[1], the catch below turns that into a log message, and
					// entries read before it stay loaded.
					for(String line; null != (line = in.readLine()); ) {
						final String[] split = line.split(pathSeparator);
						this.cachedHashes.put(split[0], split[1]);
						this.cachedHeapSizes.put(split[0], split.length > 2 ? Integer.valueOf(split[2]):0);
					}
				} catch (Exception ioex) {
					this.logInfo(1, new StringBuilder("Cannot read font cache information file").append(f).append(" ").append(ioex.toString()).toString(), false);
				}
			}
			loadProperties();
			if (report.hasErrors())
				return;
			// Fonts whose conversion failed are absent, so every output below covers only
			// converted or cached fonts.
			FontConverter [] fontsT = (FontConverter []) generatedFonts.toArray(new FontConverter[0]);
			final PropertyGroup systemFonts = new PropertyGroup("ej.microui.user.fonts", ':', new AbsolutePathFormatter());
			final PropertyGroup moduleFonts = new PropertyGroup("ej.microui.features.fonts", ':', new AbsolutePathFormatter());
			final PropertyGroup resourceFonts = new PropertyGroup("fonts.resources", getOptions().pathSeparator, new RelativePathFormatter());
			// Quiet runs write the archive with the features group and also write the resource
			// list and the generated fonts file; other runs write only the archive, with the user
			// and resource groups.
			if (getOptions().quiet) {
				this.writeArchive(fontsT, false, new PropertyGroup[] {moduleFonts});
				this.writeResourceList(fontsT, "generated_fonts");
				this.generateFonts(fontsT);
			} else {
				this.writeArchive(fontsT, true, (new PropertyGroup[] {systemFonts, resourceFonts}));
			}
			saveHeapUsage();
			saveProperties();
			saveCacheInfo();
		} catch (FontGeneratorMessage message) {
			// an invalid endianness is thrown as its own message
			this.report.report(message);
		} catch (RuntimeException ex) {
			// Any other runtime failure becomes a generic message in the report instead of
			// escaping process.
			this.report.report(FontGeneratorMessage.create(false).reset());
		}
	}
	private void loadProperties() {
		// Evaluated once per run; when it is true, every font is converted again even if its hash
		// matches.
		final boolean propertiesChanged = propertiesChanged(); 
		// Defaults to 1. An unparsable format reports code 8 and keeps 1. A value of 0 selects
		// ZipFontExporter.
		final int format = parseFormat();
        final DirectiveEntry[] paths = this.collectResources();
        final FontEntryParser parser = new FontEntryParser(this.report);
        int cp = paths.length;
        List configs = new ArrayList();
        // Walks the entries from last to first, so configs and then generatedFonts hold them in
        // reverse order; entries the parser rejects with null are dropped.
        while (--cp >= 0) {
            FontFile config;
            if ((config = parser.parse(paths[cp])) != null) {
                configs.add(config);
            }
        }
        final FontFile[] encodings = (FontFile[]) configs.toArray(new FontFile[configs.size()]);

		String outputFolder = getOptions().outputFolder;
		for (FontFile encoding : encodings) {
			//try to convert to a generator
			String key = encoding.getFilePath();
			int heapUsage = 0;
			// With an output folder the file is named by the description inside that folder;
			// otherwise it is written at the entry's own path.
			String outputPath = outputFolder != null && outputFolder.length() > 0 ? (new File (outputFolder, encoding.description)).getAbsolutePath() : key;
			final File inFile = new File(outputPath);
			inFile.getParentFile().mkdirs();
			final FontConverter targetFont = format == 0 ? new ZipFontExporter(outputPath, encoding.description)
					: new RawFontConverter(outputPath, encoding.description, bigEndian);
			this.recordStream(key, encoding.font.getInputData());
			this.logEncodingStart(encoding);
			String hash = describeEncoding(encoding);
			// Recorded before the cache check, so the cache file keeps this entry whether it is
			// reused or converted.
			this.currentHashes.put(key, hash);
			// Reuse needs all three conditions; the converter is then listed without running
			// process, and its earlier output is taken as it stands.
			if (!propertiesChanged && !this.mustRegenerate(key) && hash.equals(cachedHashes.get(key))) {
				this.logInfo(1, new StringBuilder("Using cached ").append(targetFont.getOutputPath()).toString(), false);
				this.generatedFonts.add(targetFont);
				// The key is present because its hash just matched, and both cache maps are filled
				// from the same line.
				heapUsage = (Integer)this.cachedHeapSizes.get(key);
			} else {
				this.logInfo(1, new StringBuilder("Converting ").append(targetFont.getOutputPath()).toString(), false);
				// A failed conversion leaves the font out of generatedFonts and keeps its heap
				// usage at 0.
				if (targetFont.process(encoding, this.report)) {
					this.generatedFonts.add(targetFont);
					heapUsage = targetFont.getFont().getHeapUsage();
				}
			}
			if (heapUsage > 0) {
				final StringBuilder messageBuilder = new StringBuilder();
				messageBuilder.append("External fonts heap required size = ")
				.append(heapUsage).append(" bytes (useless when font is an internal font).");
				instance.logInfo(1, messageBuilder.toString(), false);
			}
			this.heapUsages.put(key, heapUsage);
		}
	}

	/**
	 * Builds the cache hash from the ranges and the bpp, with ranges joined without separator; one
	 * range 0x20 to 0x7e with bpp 4 gives "0x20-0x7e,4", and null ranges give only the bpp.
	 */
	static private String describeEncoding(FontFile encoding) {
		final StringBuilder cacheMessage = new StringBuilder();
		if (encoding.ranges != null) {
			for(CodePointRange range : encoding.ranges) {
				cacheMessage.append("0x").append(Integer.toHexString(range.start)).append("-0x").append(Integer.toHexString(range.end));
			}
			cacheMessage.append(",");
		}
		cacheMessage.append(encoding.font.bpp);
		return cacheMessage.toString();
	}
	@Override
	protected final void loadExtraProperties(Map properties) {
		super.loadExtraProperties(properties);
		properties.put("isBigEndian", Boolean.toString(bigEndian));
	}

	public final FormatOptions getFormatOptions() {
		return (FormatOptions)super.getOptions();
	}

	private void saveProperties() {
		if (isCacheEnabled()) {
			final File f = getPropertiesFile();
			try (BufferedWriter out = new BufferedWriter((new FileWriter(f)))) {
				// Each line is key, hash and heap usage joined by pathSeparator, the same layout
				// process reads back.
				for(String key : (Set<String>) currentHashes.keySet()) {
					out.write(key);
					out.write(pathSeparator);
					out.write((String)currentHashes.get(key));
					out.write(pathSeparator);
					out.write(((Integer)heapUsages.get(key)).toString());
					out.newLine();
				}
			} catch (IOException ioex) {
				this.logInfo(1, new StringBuilder("Cannot create font cache information file ")
								.append(ioex.toString()).toString(), false);
			}
		}
	}
	private File getPropertiesFile() {
		return new File(new File(getOptions().outputFolder),
						"font_cache_info");
	}

	private void logEncodingStart(FontFile encoding) {
		if (!super.isLevelEnabled(1, false)) {
			return;
		}
		final StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("Try to encode ")
					  .append(encoding.description)
					  .append(" with bpp = ")
					  .append(encoding.font.bpp)
					  .append(" ");
		// Null and empty ranges both mean that every available character is encoded.
		if (encoding.ranges == null || encoding.ranges.length == 0) {
			messageBuilder.append("(all available characters)");
		} else {
			final int s = encoding.ranges.length;
			messageBuilder.append("(selected characters range").append(s == 1 ? "" : "s").append(": ");
			// Prints ranges from the last down to index 1, each followed by a comma, then index 0
			// with none; three ranges print as [r2], [r1], [r0].
			for (int i = s; --i > 0;) {
				appendRange(messageBuilder, encoding.ranges[i]);
				messageBuilder.append(", ");
			}
			appendRange(messageBuilder, encoding.ranges[0]);
			messageBuilder.append(")");
		}
		super.logInfo(1, messageBuilder.toString(), false);
	}

	static private void appendRange(final StringBuilder messageBuilder, CodePointRange range) {
		int from = range.start;
		int to = range.end;
		messageBuilder.append("[");
		// A range whose end does not exceed its start prints as one code point, such as [0x41];
		// otherwise as [0x20 to 0x7e].
		if (to > from) {
			messageBuilder.append(new StringBuilder("0x").append(Integer.toHexString(from)).toString())
				          .append(" to ")
						  .append(new StringBuilder("0x").append(Integer.toHexString(to)).toString());
		} else {
			messageBuilder.append(new StringBuilder("0x").append(Integer.toHexString(to)).toString());
		}
		messageBuilder.append("]");
	}

	private int parseFormat() {
		String val;
		int format = 1;
		
        if ((val = ((FormatOptions)this.options).format) != null) {
			try {
				format = Integer.valueOf(val);
			} catch (Exception ex) {
				FontGeneratorMessage message = FontGeneratorMessage.create(false);
				message.messageId = 8;
				message.arguments = new String[] {val};
				this.report.report(message);
			}
        }
		return format;
	}
	
	@Override
	public final GeneratorMessage createMessage(boolean isError) {
		return FontGeneratorMessage.create(false);
	}

	private void saveHeapUsage() {
		int heapUsage = 0;
		// Keeps the largest single font's usage, not the sum.
		for (Integer usage : (Collection<Integer>)heapUsages.values()) {
			heapUsage = Math.max(heapUsage, usage);
		}
		final String key = "fonts.heap.usage";
		final String value = Integer.toString(heapUsage);

		String outputFile;
		if ((outputFile = getOptions().outputFile) != null) {
			final Properties prop = new Properties();
			prop.setProperty(key, value);
			// Opened in append mode, so each run adds another properties block, and on loading the
			// last fonts.heap.usage wins; write failures are ignored.
			try (FileOutputStream os = new FileOutputStream(outputFile, true)) {
				prop.store(os, "");
			} catch (IOException ioex) {
			}
		}
	}

	private void generateFonts(FontConverter[] encodings) {
		String outFolder = getOptions().outputFolder;
		try {
			new GeneratedFontsWriter(outFolder).addFonts(encodings);
		}
		catch (IOException ioex) {
			this.report.report(FontGeneratorMessage.create(false).withReason(ioex.getMessage()));
		}
	}

	@Override
	protected final boolean acceptClasspathEntry(File entry) {
		return entry.getName().startsWith("fontGenerator.jar");
	}

	@Override
	protected final boolean isCacheFile(final File f) {
		final String fileName = f.getName();
		// generated_fonts files count only when this run produced at least one font; the resource
		// list, the cache file and each converter's output count always.
		return super.isCacheFile(f) || (fileName.startsWith("generated_fonts") && !generatedFonts.isEmpty()) || fileName.startsWith("resources.list") || fileName.startsWith("font_cache_info") || isGeneratedFile(f);
	}

	private boolean isGeneratedFile(final File f) {
		boolean generatedFile = false;
		final String outFolder = getOptions().outputFolder;
		for (final FontConverter g : (List<FontConverter>) this.generatedFonts) {
			// File.equals compares path names, so the same file reached through a differently
			// written path does not match.
			if (new File(outFolder, g.getPath()).equals(f)) {
				generatedFile = true;
				break;
			}
		}
		return generatedFile;
	}

	@Override
	public final ErrorReport newReport() {
		return new FontReport();
	}

	@Override
	public final ListOptions getOptions() {
		return (FormatOptions)super.getOptions();
	}
	public final ProductOptions getProductOptions() {
		return super.getOptions();
	}
}
