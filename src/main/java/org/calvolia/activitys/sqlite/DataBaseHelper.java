/*
 * Opens a named SQLite database at a given schema version and does nothing to its tables.
 */
package org.calvolia.activitys.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the missions database; MissionSqlite makes its tables itself. */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DataBaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public DataBaseHelper(Context context, String name, int version) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty, so raising the version changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
