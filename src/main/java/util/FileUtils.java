package util;

import java.io.File;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Total bytes of the files under the given file or folder, recursively; 0 when it does not exist.
	 */
	public static long getFolderSize(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file, a missing path or an unreadable folder. The last two
		// count as 0.
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}
}
