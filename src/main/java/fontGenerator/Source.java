package fontGenerator;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a source of entries, can be a directory or a JAR file.
 */
public abstract class Source {
	
	/**
	 * The root of this source: a directory or a jar file.
	 */
	protected File file;
	
	/**
	 * The root is stored as an absolute path, so later resolution does not depend on changes to
	 * the working directory.
	 */
	public Source(File node) {
		this.file = node.getAbsoluteFile();
	}
	
	/**
	 * @return the node which represents the root of this source: a jar file
	 *         or a directory.
	 */
	public final File getFile() {
		return this.file;
	}
	
	/**
	 * @return true if this source has an entry at the specified path.
	 */
	public abstract boolean hasEntry(String path);
	
	/**
	 * @return the contents of the specified file. May return <code>null</code>
	 *         if the specified path does not point to a file.
	 */
	public final byte[] readBytes(String path) {
		// Returns null if the source cannot open the path, or if a read fails with any IOException
		// other than EOF.
		final ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		final InputStream in = this.openStream(path);
		if (in == null) return null;
		// This read buffer is allocated on every call, regardless of the entry's size.
		final byte[] bytes = new byte[524288]; // 0.5 MB
		try {
			int size;
			while ((size = in.read(bytes)) != -1) {
				output.write(bytes, 0, size);
			}
		} catch (EOFException e) {
			// end of stream: keep what has been read
		} catch (IOException e) {
			return null;
		} finally {
			// Errors while closing are ignored so that they cannot replace the result that has
			// already been computed.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return output.toByteArray();
	}
	
	public abstract InputStream openStream(String path);
	
	public final String[] listEntries(EntryFilter filter) {
		// Directory entries are always left out of the public listing.
		return this.listEntriesRecursive(filter, false);
	}
	
	/** Returns the list of entries of the source */
	protected abstract String[] listEntriesRecursive(EntryFilter filter, boolean includeDirEntries);
	
	public abstract String getDisplayName(String path);

	
	@Override
	public String toString() {
		return this.file.getAbsolutePath();
	}
	
}
