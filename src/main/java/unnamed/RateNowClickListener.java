package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Pushes the next prompt 14 days ahead, then opens the store page.
 */
final class RateNowClickListener implements View.OnClickListener {
    final RateDialogTask outer;
    private final Context context;
    private final Dialog dialog;

    RateNowClickListener(RateDialogTask outer, Context context, Dialog dialog) {
        this.outer = outer;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Make sure we have a valid editor before trying to commit a preference for this click
        if(PrefsEditorHolder.editor != null) {
            // Add some time so that they have to wait another 14 days before we ask again
            Long cachedDateL = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 14);
            // Stores a future time as date_firstlaunch, so the 3-day check waits until then plus 3
            // days.
            PrefsEditorHolder.editor.putLong("date_firstlaunch", cachedDateL);
            PrefsEditorHolder.editor.commit();
        }


        Intent localIntent = null;
        // Platform 2 opens the web store link; every other value uses the market scheme.
        if (GameController.platform == 2) {
            localIntent  = new Intent ("android.intent.action.VIEW", Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=example.app"));
        } else {
            localIntent = new Intent ("android.intent.action.VIEW", Uri.parse("market://details?id=example.app"));
        }
        // The store is opened with the caller's context before the dialog is dismissed.
        this.context.startActivity(localIntent);
        this.dialog.dismiss();
    }
}
