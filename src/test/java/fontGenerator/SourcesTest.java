/*
 * Checks GeneratedFontsWriter.parseSources on a class path holding a folder, an empty entry and a
 * missing path. It then checks that the folder source and the jar source list, read and open
 * entries by slash-separated paths, and name them for display.
 */
package fontGenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The folders and jars of the class path, as GeneratedFontsWriter.parseSources makes them.
 */
public class SourcesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void foldersAndJarsListTheirEntriesWithSlashesAndShowThemInTheirOwnForm() throws Exception {
		File folder = temp.newFolder("cp");
		new File(folder, "fonts/sub").mkdirs();
		Files.write(new File(folder, "fonts/sub/a.list").toPath(), "A".getBytes());
		Files.write(new File(folder, "b.txt").toPath(), "B".getBytes());
		File jar = new File(temp.getRoot(), "fonts.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("fonts/"));
			zip.putNextEntry(new ZipEntry("fonts/j.list"));
			zip.write("J".getBytes());
		}
		// The empty entry between the two separators and the missing "none" path yield no source,
		// so only two are made.
		Source[] sources = GeneratedFontsWriter.parseSources(folder + ";;" + jar + ";" + new File(temp.getRoot(), "none"), ';');
		assertEquals(2, sources.length);
		EntryFilter lists = name -> name.endsWith(".list");

		assertTrue(sources[0] instanceof DirectorySource);
		// The filter keeps only the nested .list file and leaves out b.txt.
		assertArrayEquals(new String[] {"fonts/sub/a.list"}, sources[0].listEntries(lists));
		assertEquals("A", new String(sources[0].readBytes("fonts/sub/a.list")));
		// A missing entry gives a null stream rather than an exception.
		assertNull(sources[0].openStream("fonts/none.list"));
		// A folder entry is shown as the folder path, a slash, and the entry.
		assertEquals(folder + "/fonts/sub/a.list", sources[0].getDisplayName("fonts/sub/a.list"));

		assertTrue(sources[1] instanceof JarSource);
		assertArrayEquals(new String[] {"fonts/j.list"}, sources[1].listEntries(lists));
		// Listing with a filter that accepts everything also returns the directory entry "fonts/",
		// in jar order.
		assertArrayEquals(new String[] {"fonts/", "fonts/j.list"}, sources[1].listEntriesRecursive(name -> true, true));
		assertEquals("J", new String(sources[1].readBytes("fonts/j.list")));
		assertNull(sources[1].openStream("fonts/none.list"));
		// A jar entry is shown as the jar path with the entry in brackets.
		assertEquals(jar + "[fonts/j.list]", sources[1].getDisplayName("fonts/j.list"));
	}
}
