/*
 * Holds per-package state for virtual goods: download directories under internal data and external
 * storage, a table of download tasks keyed by item title, the item list, the selected index and
 * shared click listeners. checkForVirtualGoods must run before FetchPurchasedItemsTask can reach
 * the server, because it creates the static API client that the task uses. It then replaces the
 * item list and starts a fetch. The directories, item store and API client are static, so a second
 * instance overwrites what the first one sees.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.tapjoy.TJCVirtualGoodUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public final class VirtualGoodsManager
{
    FetchPurchasedItemsTask fetchTask;
    ArrayList<MediaInfo> items;

    public VirtualGoodsManager(Context context1, String s)
    {
        activityContext = null;
        context = null;
        selectedIndex = 0;
        database = null;
        baseUrl = "https://ws.tapjoyads.com/";
        packageName = null;
        sdkKey = null;
        statusMessage = "";
        resetListener = new ResetClickListener(this);
        noOpListener = new NoOpClickListener(this);
        retryListener = new RetryDetailClickListener(this);
        context = context1;
        packageName = s;
        // For package name pkg this gives data/data/pkg/vgDownloads/, with no leading slash, and
        // on external storage the storage root followed by /pkg/vgDownloads/.
        internalVgDir = (new StringBuilder("data/data/")).append(packageName).append("/vgDownloads/").toString();
        s = Environment.getExternalStorageDirectory().toString();
        externalVgDir = (new StringBuilder(String.valueOf(s))).append("/").append(packageName).append("/vgDownloads/").toString();
        downloadTasks = new Hashtable<String, TJCVirtualGoodUtil.DownloadVirtualGoodTask>();
        itemStore = new ItemParser(context1, packageName);
    }

    public static void reset()
    {
    }

    public static void resetDisplay()
    {
    }

    public final void checkForVirtualGoods(Context context1, String s, String s1)
    {
        TapjoyLog.debug("VirtualGoodUtil", "checkForVirtualGoods");
        // The client is built only while the static apiClient is null, so later calls keep the
        // first sdk key and base URL; packageName and sdkKey are also set only on that first call.
        if (apiClient == null)
        {
            packageName = s1;
            sdkKey = s;
            apiClient = new ApiClient(baseUrl, sdkKey);
        }
        activityContext = context1;
        // Each check starts from a new empty list before the fetch task runs.
        items = new ArrayList<MediaInfo>();
        fetchTask = new FetchPurchasedItemsTask(this, (byte)0);
        fetchTask.execute(new Void[0]);
    }

    public final void setItems(ArrayList<MediaInfo> arraylist)
    {
        items = arraylist;
    }

	public static ArrayList<AsyncTask<MediaInfo, Integer, MediaInfo>> runningTasks = new ArrayList<AsyncTask<MediaInfo,Integer,MediaInfo>>();
	public static ArrayList<Object> pendingResults =  new ArrayList<Object>();
	private static String internalVgDir;
	String statusMessage;
	View.OnClickListener retryListener;
	public View.OnClickListener resetListener;
	public View.OnClickListener noOpListener;
	public static boolean isUiOpen = false;
	Context context;
    static ApiClient apiClient = null;
    public Hashtable<String, TJCVirtualGoodUtil.DownloadVirtualGoodTask> downloadTasks;
	private static String externalVgDir;
    public int selectedIndex;
    private static ItemParser itemStore = null;
    private Context activityContext;
	private SQLiteDatabase database;
	private String baseUrl;
	private String packageName;
	private String sdkKey;

	
}
