package unnamed;

import android.content.DialogInterface;

import torratra.petwars.PetWarsActivity;

/**
 * "No" in the exit dialog closes the dialog and goes on with the game.
 */
public final class ExitNoListener implements DialogInterface.OnClickListener {
    final PetWarsActivity activity;

    public ExitNoListener(PetWarsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog. The game is neither paused nor resumed here.
        dialog.dismiss();
    }
}
