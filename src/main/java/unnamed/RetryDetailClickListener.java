/*
 * Click listener for a retry on the selected item's detail view: it looks up the download task
 * keyed by the selected item's title, then calls the manager's static reset.
 */
package unnamed;

import android.view.View;

final class RetryDetailClickListener
    implements android.view.View.OnClickListener
{

    RetryDetailClickListener(VirtualGoodsManager virtualgoodsmanager)
    {
        util = virtualgoodsmanager;
    }

    public final void onClick(View view)
    {
        TapjoyLog.debug("VirtualGoodUtil", "RETRY DETAIL CLICK");
        // Any exception, such as a null items list or a selectedIndex outside it, is logged and
        // not rethrown.
        try
        {
            util.downloadTasks.get(util.items.get(util.selectedIndex).getTitle());
            util.reset();
        }
        catch (Exception exception)
        {
            TapjoyLog.error("VirtualGoodUtil", (new StringBuilder("RETRY DETAIl EXCEPTION: ")).append(exception.toString()).toString());
        }
        
    }

    final VirtualGoodsManager util;
}
