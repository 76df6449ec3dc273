/*
 * Background task that loads a page of purchased items for the store screen, starting at the
 * offset from h(goods) with at most 25 items. onPreExecute brings the view from g to the front and
 * hides the one from d. onPostExecute either appends the new items and draws them from the
 * previous size or, when loading failed, rebuilds the list from locally stored items. onCancelled
 * recycles the icon bitmaps of every item already in the list from f.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.tapjoy.TJCVirtualGoods;

import java.util.ArrayList;

public final class PurchasedItemsLoadTask extends AsyncTask
{

    protected final Object doInBackground(Object aobj[])
    {
        return fetchAllPurchasedItems();
    }

    protected final void onCancelled()
    {
        // Each non-null icon is cast to BitmapDrawable and its bitmap recycled to release its
        // pixel memory.
        int count = TJCVirtualGoods.f(goods).size();
        for (int i = 0; i < count; i++)
        {
            if (((MediaInfo)TJCVirtualGoods.f(goods).get(i)).getIcon() != null)
            {
                ((BitmapDrawable)((MediaInfo)TJCVirtualGoods.f(goods).get(i)).getIcon()).getBitmap().recycle();
            }
        }

    }

    protected final void onPostExecute(Object obj)
    {
        // For either result the view from g is hidden and the one from i is re-enabled.
        TJCVirtualGoods.g(goods).setVisibility(View.GONE);
        TJCVirtualGoods.i(goods).setEnabled(true);
        if (obj == null)
        {
           
        	// On failure every item view is removed, the list is replaced with stored items, the
        	// collection from k is emptied and the static activeCount is reset to 0 before
        	// redrawing from position 0.
        	TJCVirtualGoods.j(goods).removeAllViews();
            TJCVirtualGoods.f(goods).clear();
            TJCVirtualGoods.f(goods).addAll(ItemParser.loadStoredItems());
            TJCVirtualGoods.k(goods).b.clear();
            MediaInfo.activeCount = 0;
            TJCVirtualGoods.l(goods);
            TJCVirtualGoods.b(goods, 0, TJCVirtualGoods.c);
        }
        else
        {
            // The old size is kept so that only the new items are drawn: with 25 items held and 10
            // loaded, drawing starts at index 25.
            int i = TJCVirtualGoods.f(goods).size();
            TJCVirtualGoods.f(goods).addAll(((java.util.Collection) (obj)));
            TJCVirtualGoods.b(goods, i, TJCVirtualGoods.c);
            if (((ArrayList) (obj)).size() > 0)
            {
            	TJCVirtualGoods.a(goods, Boolean.valueOf(true));
                TJCVirtualGoods.c(goods, MediaInfo.activeCount, TJCVirtualGoods.c);
            }
            // Only when the combined list is still empty is the view from d shown.
            if (TJCVirtualGoods.f(goods).size() <= 0)
            {
                TJCVirtualGoods.d().setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    protected final void onPreExecute()
    {
        TJCVirtualGoods.g(goods).bringToFront();
        TJCVirtualGoods.g(goods).setVisibility(View.VISIBLE);
        TJCVirtualGoods.d().setVisibility(View.GONE);
    }

    private  PurchasedItemsLoadTask(TJCVirtualGoods tjcvirtualgoods)
    {
    	super();
        goods = tjcvirtualgoods;
    }

    public PurchasedItemsLoadTask(TJCVirtualGoods tjcvirtualgoods, byte ignored)
    {
        this(tjcvirtualgoods);
    }

    private ArrayList<MediaInfo> fetchAllPurchasedItems()
    {
        TapjoyLog.debug("Virtual Goods", "Fetching All Purchased Items");
        try
        {
            String s = TJCVirtualGoods.b.getPurchasedItems(TJCVirtualGoods.h(goods), 25);
            if (s != null && s.length() > 0)
            {
                return ItemParser.parseItems(s, ItemParser.PURCHASED);
            }
        }
        catch (Exception exception)
        {
            TapjoyLog.error("Virtual Goods", exception.toString());
        }
        return null;
    }

    final TJCVirtualGoods goods;
}
