package unnamed;

import torratra.petwars.PetWarsActivity;

/**
 * Creates the MIDlet off the UI thread, swaps the splash for the MIDlet's root layout and starts
 * the MIDlet.
 */
public final class MidletStartThread extends Thread {
    final PetWarsActivity activity;

    public MidletStartThread(PetWarsActivity activity) {
        super("MidletStart");
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppContext midlet = PetWarsActivity.createMidlet(activity);
        PetWarsActivity.setMidlet(activity, midlet);
        // The root layout goes in on the UI thread, where views may be changed, before startApp
        // runs.
        activity.postAndWait(new Runnable() {
            public void run() {
                activity.setContentView(AppContext.rootLayout);
            }
        });
        midlet.startApp();
        // the activity started before the MIDlet existed: hand that start on now
        if (GameController.showOnStart) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    midlet.start();
                }
            });
        }
    }
}
