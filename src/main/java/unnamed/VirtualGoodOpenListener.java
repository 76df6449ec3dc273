/*
 * Click listener that opens the TJCVirtualGoods screen with the current activity's URL parameters
 * and the my_items_tab extra set to true. It then finishes the current activity, so Back does not
 * return to it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tapjoy.DownloadVirtualGood;
import com.tapjoy.TJCVirtualGoods;

public final class VirtualGoodOpenListener
    implements android.view.View.OnClickListener
{

    public VirtualGoodOpenListener(DownloadVirtualGood downloadvirtualgood)
    {
        activity = downloadvirtualgood;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, TJCVirtualGoods.class);
        intent.putExtra("URL_PARAMS", DownloadVirtualGood.a(activity));
        intent.putExtra("my_items_tab", true);
        activity.startActivity(intent);
        activity.finish();
    }

    final DownloadVirtualGood activity;
}
