/*
 * Serves a class path folder as a set of named entries. A path is resolved as a file under the
 * folder, and listing walks the tree depth first in sorted order, joining levels with '/'.
 */
package fontGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder of the class path, whose entries are the files below it, named with '/'.
 */
public final class DirectorySource extends Source {

	public DirectorySource(File directory) {
		super(directory);
	}

	@Override
	public boolean hasEntry(String path) {
		return new File(this.file, path).isFile();
	}

	@Override
	public InputStream openStream(String path) {
		try {
			return new FileInputStream(new File(this.file, path));
		} catch (FileNotFoundException e) {
			// A file that is missing or cannot be opened gives null rather than an exception.
			return null;
		}
	}

	@Override
	protected String[] listEntriesRecursive(EntryFilter filter, boolean includeDirEntries) {
		final List<String> names = new ArrayList<String>();
		listEntries(this.file, "", filter, includeDirEntries, names);
		return names.toArray(new String[names.size()]);
	}

	private static void listEntries(File directory, String prefix, EntryFilter filter, boolean includeDirEntries, List<String> names) {
		final File[] children = directory.listFiles();
		// listFiles gives null when the path is not a readable directory, which ends that branch
		// with no entries.
		if (children == null) return;
		// Sorting keeps the order of names the same on every run, e.g. a.ejf before b.ejf.
		Arrays.sort(children);
		for (File child : children) {
			final String name = prefix + child.getName();
			if (child.isDirectory()) {
				// A folder is offered to the filter with a trailing '/', and its children are
				// listed whether or not the filter accepts it.
				if (includeDirEntries && filter.accepts(name + '/')) names.add(name + '/');
				listEntries(child, name + '/', filter, includeDirEntries, names);
			} else if (filter.accepts(name)) {
				names.add(name);
			}
		}
	}

	@Override
	public String getDisplayName(String path) {
		return this.file.getPath() + '/' + path;
	}
}
