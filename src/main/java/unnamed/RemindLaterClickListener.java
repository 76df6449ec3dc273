/*
 * Dismisses the rating dialog without touching the preferences, so the launch and date checks in
 * RateDialogTask decide when it appears again.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

final class RemindLaterClickListener implements View.OnClickListener {
    final RateDialogTask outer;
    private final Dialog dialog;

    RemindLaterClickListener(RateDialogTask outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
