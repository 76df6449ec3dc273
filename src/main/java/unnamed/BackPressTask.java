package unnamed;

import torratra.petwars.PetWarsActivity;

/**
 * BACK asks whether to leave the game.
 */
public final class BackPressTask implements Runnable {
    final PetWarsActivity activity;

    public BackPressTask(PetWarsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The dialog decides. BACK alone never finishes the activity.
        activity.showExitDialog();
    }
}
