/*
 * Opens virtualgoods.db at schema version 1 and creates the purchased_items table the first time
 * the file is made. onUpgrade does nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offer wall's own database: the purchased virtual goods.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	static final String TABLE = "purchased_items";

	public DatabaseHelper(Context context) {
		super(context, "virtualgoods.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// title is the primary key, so two rows can never share a title.
		db.execSQL("CREATE TABLE " + TABLE + " (title TEXT PRIMARY KEY, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * getWritableDatabase opens the file, creating it and running onCreate if it does not exist
	 * yet.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}
}
