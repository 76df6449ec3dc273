package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Defers the prompt by 30 days rather than blocking it for good.
 */
final class NoThanksClickListener implements View.OnClickListener {
    final RateDialogTask outer;
    private final Dialog dialog;

    NoThanksClickListener(RateDialogTask outer, Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Make sure we have a valid editor before trying to commit a preference for this click
        if(PrefsEditorHolder.editor != null) {
            // Add some time so that they have to wait another 30 days before we ask again
            Long cachedDateL = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30);
            PrefsEditorHolder.editor.putLong("date_firstlaunch", cachedDateL);
            PrefsEditorHolder.editor.commit();
        }

        this.dialog.dismiss();
    }
}
