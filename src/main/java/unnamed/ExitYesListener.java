/*
 * Answers "Yes" in the exit dialog by closing the dialog first and then finishing the activity
 * that shows it.
 */
package unnamed;

import android.content.DialogInterface;

import torratra.petwars.PetWarsActivity;

/**
 * "Yes" in the exit dialog ends the activity.
 */
public final class ExitYesListener implements DialogInterface.OnClickListener {
    final PetWarsActivity activity;

    public ExitYesListener(PetWarsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
