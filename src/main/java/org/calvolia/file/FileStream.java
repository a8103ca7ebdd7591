/*
 * Creates every app folder that DirectoryPath names, skipping those that already exist.
 */
package org.calvolia.file;

import java.io.File;
import java.io.IOException;

public class FileStream {

	/** Makes the app's folders that DirectoryPath names. */
	public static void createWriteFileDir() throws IOException {
		for (String path : new String[] { DirectoryPath.getgcsPath(), DirectoryPath.getMapsPath(),
				DirectoryPath.getParametersPath(), DirectoryPath.getWritePath(), DirectoryPath.getVideoPath(),
				DirectoryPath.getUpdatePath() }) {
			File folder = new File(path);
			// mkdirs also makes any missing parents. A path taken by a plain file fails here, and
			// the folders made before the failure stay.
			if (!folder.isDirectory() && !folder.mkdirs())
				throw new IOException("cannot make " + path);
		}
	}
}
