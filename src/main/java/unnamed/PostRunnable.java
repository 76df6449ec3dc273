package unnamed;

import torratra.petwars.PetWarsActivity;

/**
 * Posted by PetWarsActivity.postAndWait: runs the work on the UI thread, then wakes the waiting
 * caller through the activity's lock.
 */
public final class PostRunnable implements Runnable {
    final PetWarsActivity activity;
    final Runnable runnable;

    public PostRunnable(PetWarsActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // The notify sits in finally so the waiting caller wakes even when the work throws.
        // Without it the caller could stay blocked.
        try {
            runnable.run();
        } finally {
            Object lock = PetWarsActivity.getLock(activity);
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
