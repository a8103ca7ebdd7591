/*
 * Builds the app's folder paths, all under a gcs folder at the root of external storage. Each path
 * ends in a slash, so a file name can be appended directly, and the storage root is looked up
 * again on every call.
 */
package org.calvolia.file;

import android.os.Environment;

/** The app's folders on external storage. */
public class DirectoryPath {

	public static String getgcsPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/gcs/";
	}

	public static String getMapsPath() {
		return getgcsPath() + "Maps/";
	}

	public static String getParametersPath() {
		return getgcsPath() + "Parameters/";
	}

	/** The Bluetooth module's firmware files, written to the module. */
	public static String getWritePath() {
		return getgcsPath() + "BlueTooth/";
	}

	public static String getVideoPath() {
		return getgcsPath() + "Video/";
	}

	public static String getUpdatePath() {
		return getgcsPath() + "Update/";
	}
}
