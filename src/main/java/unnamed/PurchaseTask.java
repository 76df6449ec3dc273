/*
 * Background task that buys the first MediaInfo passed to execute by sending its title to the
 * purchase call, and records the outcome in three package-visible fields. purchaseFailed is set
 * for an empty reply, an empty or null parsed result, a non-empty third entry, or any exception;
 * successfulPurchase mirrors the second entry; responseMessage holds the first. The background
 * step returns the same item it was given in every case, so callers must read the fields to learn
 * the result.
 */
package unnamed;

import android.os.AsyncTask;

import com.tapjoy.TJCVirtualGoods;

import java.util.ArrayList;

public final class PurchaseTask extends AsyncTask
{

    protected final Object doInBackground(Object aobj[])
    {
        return purchase((MediaInfo[])aobj);
    }

    protected final void onPostExecute(Object obj)
    {
    }

    private MediaInfo purchase(MediaInfo amediainfo[])
    {
        MediaInfo result;

        try
        {
            TapjoyLog.debug("Virtual Goods", (new StringBuilder("virtual_good_id: ")).append(amediainfo[0].getTitle()).toString());
            String s = TJCVirtualGoods.b.purchaseItem(amediainfo[0].getTitle());
            if (s != null && s.length() > 0)
            {
                ArrayList<String> list = ItemParser.parsePurchaseResult(s);
                if (list != null && list.size() > 0)
                {
                    // A non-empty third entry marks failure, yet the first entry is still taken as
                    // the message and the second as the flag; a list with fewer than three entries
                    // throws here and the catch sets purchaseFailed.
                    if (!((String)list.get(2)).equals(""))
                    {
                        purchaseFailed = true;
                    }
                    responseMessage = (String)list.get(0);
                    // Only the exact string false clears successfulPurchase; any other second
                    // entry, even an empty one, sets it to true.
                    if (((String)list.get(1)).equals("false"))
                    {
                        successfulPurchase = false;
                    } else
                    {
                        successfulPurchase = true;
                    }
                } else
                {
                    purchaseFailed = true;
                }
                TapjoyLog.debug("Virtual Goods", (new StringBuilder("responseMessage: ")).append(responseMessage).append(", successfulPurchase: ").append(successfulPurchase).toString());
                result = amediainfo[0];
            } else
            {
                purchaseFailed = true;
                result = amediainfo[0];
            }
        }
        catch (Exception exception)
        {
            TapjoyLog.error("Tapjoy", (new StringBuilder("Failed to purchase item.  e: ")).append(exception.toString()).toString());
            purchaseFailed = true;
            result = amediainfo[0];
        }
        return result;
    }

    String responseMessage;
    boolean purchaseFailed;
    boolean successfulPurchase;
    TJCVirtualGoods goods;
}
