package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the virtual-goods service's XML into MediaInfo items and keeps purchased items in the
 * database, so they can be shown when the service cannot be reached.
 */
public final class ItemParser {
	/**
	 * Type of items that are the user's own purchases.
	 */
	static final int PURCHASED = 1;
	/**
	 * Static, so the context of the latest ItemParser serves every static method; until one is
	 * made nothing is stored or loaded.
	 */
	private static Context context = null;

	public ItemParser(Context appContext, String packageName) {
		context = appContext;
	}

	/**
	 * Every Item element becomes one MediaInfo; purchased items are also stored. Null when the
	 * text is not XML.
	 */
	public static ArrayList<MediaInfo> parseItems(String xml, int type) {
		Document doc = HexXmlUtil.buildDocument(xml);
		if (doc == null) {
			return null;
		}
		ArrayList<MediaInfo> list = new ArrayList<MediaInfo>();
		NodeList nodes = doc.getElementsByTagName("Item");
		// getElementsByTagName finds Item elements at any depth, in document order.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			MediaInfo info = new MediaInfo();
			info.setTitle(text(e, "Title"));
			info.setDescription(text(e, "Description"));
			info.setUrl(text(e, "Url"));
			info.setImageUrl(text(e, "ImageUrl"));
			info.setIconUrl(text(e, "IconUrl"));
			// A missing or non-numeric Duration or ViewCount becomes 0.
			info.setDuration(number(e, "Duration"));
			info.setViewCount(number(e, "ViewCount"));
			list.add(info);
			// These counts add up across calls and are not reset here.
			MediaInfo.totalCount++;
			if (type == PURCHASED) {
				MediaInfo.activeCount++;
				store(info);
			}
		}
		return list;
	}

	/**
	 * Message, Success and ErrorMessage of a purchase answer, in that order ("" when absent); null
	 * when the text is not XML.
	 */
	public static ArrayList<String> parsePurchaseResult(String xml) {
		Document doc = HexXmlUtil.buildDocument(xml);
		if (doc == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		// Callers read the answer by position: 0 Message, 1 Success, 2 ErrorMessage.
		list.add(text(doc.getDocumentElement(), "Message"));
		list.add(text(doc.getDocumentElement(), "Success"));
		list.add(text(doc.getDocumentElement(), "ErrorMessage"));
		return list;
	}

	/**
	 * The purchased items stored so far; none before a context is given.
	 */
	public static Collection loadStoredItems() {
		ArrayList<MediaInfo> list = new ArrayList<MediaInfo>();
		if (context == null) {
			return list;
		}
		SQLiteDatabase db = DatabaseHolder.getDatabase(context);
		Cursor c = db.query(DatabaseHelper.TABLE, new String[] {"title", "url"}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				MediaInfo info = new MediaInfo();
				info.setTitle(c.getString(0));
				info.setUrl(c.getString(1));
				list.add(info);
			}
		} finally {
			// Closed even when reading a row throws.
			c.close();
		}
		return list;
	}

	private static void store(MediaInfo info) {
		if (context == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("title", info.getTitle());
		values.put("url", info.getUrl());
		// A row clashing with a stored one on a unique constraint replaces it instead of failing.
		DatabaseHolder.getDatabase(context).insertWithOnConflict(DatabaseHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static String text(Element e, String name) {
		String s = HexXmlUtil.getNodeText(e.getElementsByTagName(name));
		return s == null ? "" : s;
	}

	private static int number(Element e, String name) {
		try {
			return Integer.parseInt(text(e, name));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
