package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseHolder {
	public static DatabaseHelper helper = null;
	
	/**
	 * The helper is created once with the first caller's context; contexts from later calls are
	 * ignored.
	 */
	public static SQLiteDatabase getDatabase(Context paramContext) {
		if (helper == null) {
			helper = new DatabaseHelper(paramContext);
		}
		return helper.getDatabase();
	}
}
