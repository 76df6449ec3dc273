/*
 * View click listener that closes the given DownloadVirtualGood activity by calling finish on it,
 * for any view clicked.
 */
package unnamed;

import android.view.View;

import com.tapjoy.DownloadVirtualGood;

public final class FinishClickListener
    implements android.view.View.OnClickListener
{

    public FinishClickListener(DownloadVirtualGood downloadvirtualgood)
    {
        activity = downloadvirtualgood;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }

    final DownloadVirtualGood activity;
}
