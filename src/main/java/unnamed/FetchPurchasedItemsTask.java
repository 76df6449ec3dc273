/*
 * Background task that fetches one page of purchased items through the manager's static API client
 * and hands the parsed list to the store screen's onItemsLoaded callback on the UI thread. The
 * background step returns null when the isUiOpen flag is set, when the reply is null or empty, or
 * when any exception occurs, so the callback can receive null. It is created through the
 * package-visible constructor, whose extra byte argument is passed to nothing.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.tapjoy.TJCVirtualGoods;

import java.util.ArrayList;

final class FetchPurchasedItemsTask extends AsyncTask
{

    protected final Object doInBackground(Object aobj[])
    {
        return fetchPurchasedItems();
    }

    protected final void onPostExecute(Object obj)
    {
        ArrayList arraylist = (ArrayList)obj;
        TJCVirtualGoods.b().onItemsLoaded(arraylist);
    }

    private  FetchPurchasedItemsTask(VirtualGoodsManager virtualgoodsmanager)
    {
    	super();
        util = virtualgoodsmanager;
    }

    FetchPurchasedItemsTask(VirtualGoodsManager virtualgoodsmanager, byte ignored)
    {
        this(virtualgoodsmanager);
    }

    private ArrayList<MediaInfo> fetchPurchasedItems()
    {
        ArrayList<MediaInfo> arraylist = null;
        // While the static isUiOpen flag is set, no request is made and null is returned.
        if (VirtualGoodsManager.isUiOpen)
        {
            TapjoyLog.debug("VirtualGoodUtil", "virtual goods UI is already open -- aborting check for virtual goods");
        } else
        {
            try
            {
                TapjoyLog.debug("VirtualGoodUtil", "fetchPurchasedVGItems");
                // Asks for the first page, starting at index 0, with at most 25 items; a null
                // apiClient throws here and is swallowed below.
                String s = VirtualGoodsManager.apiClient.getStoreItems(0, 25);
                if (s != null && s.length() > 0)
                {
                    Context context = util.context;
                    arraylist = ItemParser.parseItems(s, ItemParser.PURCHASED);
                }
            }
            catch (Exception exception) { }
            
        }
        return arraylist;
    }

    final VirtualGoodsManager util;
}
