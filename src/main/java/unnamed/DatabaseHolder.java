/*
 * Lazily builds one shared DatabaseHelper from the first context given, and later calls reuse its
 * database.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseHolder {
	public static DatabaseHelper helper = null;
	
	public static SQLiteDatabase getDatabase(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		return helper.getDatabase();
	}
}
