/*
 * Click listener whose onClick does nothing, so views it is attached to take taps without any
 * action.
 */
package unnamed;

import android.view.View;

final class NoOpClickListener
    implements android.view.View.OnClickListener
{

    NoOpClickListener(VirtualGoodsManager virtualgoodsmanager)
    {
        util = virtualgoodsmanager;
    }

    public final void onClick(View view)
    {
    }

    final VirtualGoodsManager util;
}
