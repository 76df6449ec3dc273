/*
 * Background task that loads a page of store items, starting at the offset from c(goods) with at
 * most 25 items, parsed with type 0. onPreExecute brings the view from b to the front and hides
 * the one from the static c(). onPostExecute either appends the new items and draws them from the
 * old size or, on failure, shows c() if the list is still empty and then calls e(goods).
 * onCancelled recycles the icon bitmaps of the items already held.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.tapjoy.TJCVirtualGoods;

import java.util.ArrayList;

public final class StoreItemsLoadTask extends AsyncTask
{

    protected final Object doInBackground(Object aobj[])
    {
        return fetchAllStoreItems();
    }

    protected final void onCancelled()
    {
        int count = TJCVirtualGoods.a(goods).size();
        for (int i = 0; i < count; i++)
        {
            if (((MediaInfo)TJCVirtualGoods.a(goods).get(i)).getIcon() != null)
            {
                ((BitmapDrawable)((MediaInfo)TJCVirtualGoods.a(goods).get(i)).getIcon()).getBitmap().recycle();
            }
        }

    }

    protected final void onPostExecute(Object obj)
    {
        // The view from b is hidden and the one from d is re-enabled, whatever the result.
        TJCVirtualGoods.b(goods).setVisibility(View.GONE);
        TJCVirtualGoods.d(goods).setEnabled(true);
        if (obj == null)
        {
            // c() is shown only when nothing was loaded earlier, so a failed later page leaves the
            // existing items on screen.
            if (TJCVirtualGoods.a(goods).size() <= 0)
            {
                TJCVirtualGoods.c().setVisibility(View.VISIBLE);
            }
            TJCVirtualGoods.e(goods);
        }
        else
        {
            // Drawing starts at the old size: with 25 items held and 25 more loaded, the call
            // draws from index 25.
            int i = TJCVirtualGoods.a(goods).size();
            TJCVirtualGoods.a(goods).addAll(((java.util.Collection) (obj)));
            TJCVirtualGoods.a(goods, i, TJCVirtualGoods.c);
        }
    }

    protected final void onPreExecute()
    {
        TJCVirtualGoods.b(goods).bringToFront();
        TJCVirtualGoods.b(goods).setVisibility(View.VISIBLE);
        TJCVirtualGoods.c().setVisibility(View.GONE);
    }

    private  StoreItemsLoadTask(TJCVirtualGoods tjcvirtualgoods)
    {
    	super();
        goods = tjcvirtualgoods;
    }

    public StoreItemsLoadTask(TJCVirtualGoods tjcvirtualgoods, byte ignored)
    {
        this(tjcvirtualgoods);
    }

    private ArrayList<MediaInfo> fetchAllStoreItems()
    {
        TapjoyLog.debug("Virtual Goods", "Fetching All Store Items");
        try
        {
            String s = TJCVirtualGoods.b.getStoreItems(TJCVirtualGoods.c(goods), 25);
            if (s != null && s.length() > 0)
            {
                return ItemParser.parseItems(s, 0);
            }
        }
        catch (Exception exception)
        {
            TapjoyLog.error("Virtual Goods", (new StringBuilder("exception: ")).append(exception.toString()).toString());
        }
        return null;
    }

    final TJCVirtualGoods goods;
}
