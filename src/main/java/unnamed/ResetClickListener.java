/*
 * Click listener that forwards every click to the manager's static resetDisplay method, whatever
 * view was clicked.
 */
package unnamed;

import android.view.View;

final class ResetClickListener
    implements android.view.View.OnClickListener
{

    ResetClickListener(VirtualGoodsManager virtualgoodsmanager)
    {
        util = virtualgoodsmanager;
    }

    public final void onClick(View view)
    {
        util.resetDisplay();
    }

    final VirtualGoodsManager util;
}
