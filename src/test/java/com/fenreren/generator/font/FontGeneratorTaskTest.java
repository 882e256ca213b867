/*
 * Tests the Ant task of the font generator. Each test writes a build.xml into a temporary folder
 * that defines the task and ErrorTaskContainer, then runs its target run through Ant. Fonts, lists
 * and jars come from TestFonts. The checks read the converted headers, the properties file and
 * what was printed to System.out, which build captures while the target runs.
 */
package com.fenreren.generator.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenreren.generator.font.TestFonts.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Ant task, run by Ant itself on build files written by the tests.
 */
public class FontGeneratorTaskTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Holds everything printed during build; JUnit makes a new instance for each test, so each
	 * test sees only its own output.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private File file(String path) {
		return new File(temp.getRoot(), path);
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(file(path).toPath()));
	}

	/** Runs the target "run" of a build file that holds the given elements, and keeps what it printed. */
	private Project build(String elements) throws IOException {
		// The two taskdefs let the elements use fontGenerator and errorTaskContainer as element
		// names.
		File buildFile = TestFonts.text(file("build.xml"), "<project default=\"run\">"
				+ "<taskdef name=\"fontGenerator\" classname=\"com.fenreren.generator.font.FontGeneratorTask\"/>"
				+ "<taskdef name=\"errorTaskContainer\" classname=\"fontGenerator.ErrorTaskContainer\"/>"
				+ elements + "</project>");
		Project project = new Project();
		project.init();
		// basedir is set as a user property so that ${basedir} in the elements expands to the
		// temporary folder.
		project.setUserProperty("basedir", temp.getRoot().getPath());
		ProjectHelper.configureProject(project, buildFile);
		PrintStream out = System.out;
		// Reports are printed to System.out, so it is swapped for a stream into output and
		// restored in finally, even when the target fails.
		System.setOut(new PrintStream(output, true));
		try {
			project.executeTarget("run");
		} finally {
			System.setOut(out);
		}
		// The project is returned so that a test can read references the task has changed.
		return project;
	}

	@Test
	public void everyAttributeIsTakenAndListFilesAreFoundInFoldersAndJars() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "AB");
		TestFonts.text(file("cp/a.list"), "fonts/a.ejf\n");
		// Only a.list has the listExtension .list, so a.txt is never read; its missing font would
		// otherwise fail the run.
		TestFonts.text(file("cp/a.txt"), "fonts/none.ejf\n");
		TestFonts.ejf(file("jar/fonts/j.ejf"), "ABC");
		// The declaration fonts/j.ejf:65:2 keeps only code point 65, at 2 bits per pixel.
		TestFonts.text(file("jar/j.list"), "fonts/j.ejf:65:2\n");
		TestFonts.jar(file("fonts.jar"), file("jar"), "j.list", "fonts/j.ejf");
		// The class path holds a folder and a jar, split on the given pathSeparator ';'.
		build("<target name=\"run\"><fontGenerator listExtension=\".list\" classpath=\"${basedir}/cp;${basedir}/fonts.jar\""
				+ " pathSeparator=\";\" outputDirectory=\"${basedir}/out\" outputFile=\"${basedir}/fonts.properties\""
				+ " disableCache=\"true\" verboseLevel=\"1\" sanityCheck=\"false\" invalidFormats=\"none\""
				+ " endianness=\"big\" format=\"1\"/></target>");
		assertEquals("65-66", new Header(file("out/fonts/a.ejf_raw"), ByteOrder.BIG_ENDIAN).ranges());
		Header jar = new Header(file("out/fonts/j.ejf_raw"), ByteOrder.BIG_ENDIAN);
		assertEquals("65-65", jar.ranges());
		assertEquals(2, jar.bpp());
		Properties properties = new Properties();
		try (FileReader in = new FileReader(file("fonts.properties"))) {
			properties.load(in);
		}
		// The expected order is j.ejf_raw, then a.ejf_raw, although the jar comes second on the
		// class path.
		assertEquals("fonts/j.ejf_raw;fonts/a.ejf_raw", properties.get("fonts.resources"));
		assertTrue(output.toString(), output.toString().contains("INFO: Loading " + file("cp/a.list")));
		// With disableCache set, no cache_info file is written into the output folder.
		assertFalse("disableCache", file("out/cache_info").exists());
	}

	@Test
	public void errorsFailTheBuildWithTheReportPrinted() throws Exception {
		TestFonts.text(file("fonts.list"), "fonts/missing.ejf\n");
		try {
			build("<target name=\"run\"><fontGenerator list=\"${basedir}/fonts.list\" classpath=\"${basedir}\""
					+ " outputDirectory=\"${basedir}/out\" endianness=\"little\"/></target>");
			fail();
		} catch (BuildException e) {
			assertEquals("Terminated with errors", e.getMessage());
		}
		// The report gives the message, then the list path with the line number of the bad
		// declaration, here 1.
		assertTrue(output.toString(), output.toString().contains("Invalid font path\n" + file("fonts.list") + ":1\n"));
	}

	@Test
	public void eachExtraClasspathRunsOnceMoreIntoItsOwnFolder() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "AB");
		TestFonts.ejf(file("cp2/fonts/a.ejf"), "ABC");
		TestFonts.text(file("fonts.list"), "fonts/a.ejf\n");
		Project project = build("<resources id=\"extras\"><string value=\"${basedir}/cp2\"/></resources>"
				+ "<target name=\"run\"><fontGenerator list=\"${basedir}/fonts.list\" classpath=\"${basedir}/cp\""
				+ " outputDirectory=\"${basedir}/out\" extraClasspaths=\"extras\" endianness=\"little\"/></target>");
		assertEquals("65-66", new Header(file("out/fonts/a.ejf_raw"), ByteOrder.LITTLE_ENDIAN).ranges());
		assertEquals("65-67", new Header(file("outF0/fonts/a.ejf_raw"), ByteOrder.LITTLE_ENDIAN).ranges());
		// The extra run writes its own lists and data file into outF0, each naming the converted
		// font.
		assertEquals("fonts/a.ejf_raw\n", read("outF0/generated_fonts.resources.list"));
		assertEquals("generated_fonts.data\n", read("outF0/generated_fonts.immutables.list"));
		assertTrue(read("outF0/generated_fonts.data").contains("value=\"/fonts/a.ejf_raw\""));
		Resource extra = (Resource) ((ResourceCollection) project.getReference("extras")).iterator().next();
		// The task rewrites the extra resource as the folder, a colon and its output folder.
		assertEquals(file("cp2") + ":" + file("outF0"), extra.toString());
	}

	@Test
	public void theContainerPrintsEveryReportAndFailsTheBuildOnce() throws Exception {
		TestFonts.ejf(file("cp/fonts/a.ejf"), "AB");
		TestFonts.text(file("bad.list"), "fonts/missing.ejf\n");
		TestFonts.text(file("good.list"), "fonts/a.ejf\n");
		try {
			// The bad list does not stop the good one: the good font is still written, and the
			// single failure comes only after every task has run.
			build("<target name=\"run\"><errorTaskContainer>"
					+ "<fontGenerator list=\"${basedir}/bad.list\" classpath=\"${basedir}/cp\" outputDirectory=\"${basedir}/bad\" endianness=\"little\"/>"
					+ "<fontGenerator list=\"${basedir}/good.list\" classpath=\"${basedir}/cp\" outputDirectory=\"${basedir}/good\" endianness=\"little\"/>"
					+ "</errorTaskContainer></target>");
			fail();
		} catch (BuildException e) {
			assertEquals("Terminated with errors", e.getMessage());
		}
		assertTrue(file("good/fonts/a.ejf_raw").exists());
		String printed = output.toString();
		assertTrue(printed, printed.contains("Invalid font path\n" + file("bad.list") + ":1\n"));
		// indexOf equal to lastIndexOf means the bad report is printed exactly once.
		assertEquals(printed.indexOf("Invalid font path"), printed.lastIndexOf("Invalid font path"));
	}

	@Test
	public void aFontInAJarIsConvertedAndNamedJarEntry() throws Exception {
		TestFonts.ejf(file("jar/fonts/j.ejf"), "AB");
		// The jar's list names a good font and a missing one, so the run fails, yet the good font
		// is still converted.
		TestFonts.text(file("jar/j.list"), "fonts/j.ejf\nfonts/missing.ejf\n");
		File jar = TestFonts.jar(file("fonts.jar"), file("jar"), "j.list", "fonts/j.ejf");
		try {
			build("<target name=\"run\"><fontGenerator listExtension=\".list\" classpath=\"${basedir}/fonts.jar\""
					+ " outputDirectory=\"${basedir}/out\" endianness=\"little\"/></target>");
			fail();
		} catch (BuildException e) {
			assertEquals("Terminated with errors", e.getMessage());
		}
		assertEquals("65-66", new Header(file("out/fonts/j.ejf_raw"), ByteOrder.LITTLE_ENDIAN).ranges());
		assertTrue(output.toString(), output.toString().contains("Invalid font path\n" + jar + "[j.list]:2\n"));
	}
}
