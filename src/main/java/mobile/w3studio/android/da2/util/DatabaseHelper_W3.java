/*
 * Thin SQLiteOpenHelper whose database name and version come from the caller; the null argument
 * selects the default cursor factory.
 */
package mobile.w3studio.android.da2.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. DaoUtil_W3 creates its own tables after opening, so nothing is
 * created or migrated here.
 */
public class DatabaseHelper_W3 extends SQLiteOpenHelper {

	public DatabaseHelper_W3(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * With an empty body a raised version changes no table; the helper still records the new
	 * version afterwards.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
