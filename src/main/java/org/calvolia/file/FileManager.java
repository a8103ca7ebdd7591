/*
 * Reports whether external storage is mounted with read and write access.
 */
package org.calvolia.file;

import android.os.Environment;

public class FileManager {

	public static boolean isExternalStorageAvaliable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
