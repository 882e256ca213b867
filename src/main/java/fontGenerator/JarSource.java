/*
 * Serves the entries of a class path jar by name. Each call opens the jar anew and closes it
 * before returning, so no handle stays open between calls. A jar that cannot be read acts as one
 * with no entries, and its streams are null.
 */
package fontGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A jar of the class path, whose entries are its jar entries.
 */
public final class JarSource extends Source {

	public JarSource(File jar) {
		super(jar);
	}

	@Override
	public boolean hasEntry(String path) {
		try (JarFile jar = new JarFile(this.file)) {
			return jar.getEntry(path) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The entry is read whole, so the jar is closed when this returns.
	 */
	@Override
	public InputStream openStream(String path) {
		try (JarFile jar = new JarFile(this.file)) {
			final JarEntry entry = jar.getJarEntry(path);
			// A missing entry gives null, and so does any IOException while reading.
			if (entry == null) return null;
			try (InputStream in = jar.getInputStream(entry)) {
				return new ByteArrayInputStream(in.readAllBytes());
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected String[] listEntriesRecursive(EntryFilter filter, boolean includeDirEntries) {
		final List<String> names = new ArrayList<String>();
		try (JarFile jar = new JarFile(this.file)) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				final JarEntry entry = entries.nextElement();
				// Directory entries, whose names end in '/', are skipped unless asked for; every
				// name that passes goes through the filter unchanged.
				if ((includeDirEntries || !entry.isDirectory()) && filter.accepts(entry.getName())) {
					names.add(entry.getName());
				}
			}
		} catch (IOException e) {
			// an unreadable jar has no entries
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	public String getDisplayName(String path) {
		// Names an entry as jar[path], e.g. fonts.jar[j.list], the form reports show for a list
		// read from a jar.
		return this.file.getPath() + '[' + path + ']';
	}
}
