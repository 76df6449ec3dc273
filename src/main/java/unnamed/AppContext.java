package unnamed;

import android.content.Intent;
import android.widget.RelativeLayout;

import java.util.Properties;

import torratra.petwars.PetWarsActivity;

/**
 * The MIDlet as the activity sees it. The activity fills the statics before it creates the MIDlet
 * (so its constructor can read them) and hands its own lifecycle on through start/pause/resume/
 * stop/destroy, which reach the MIDlet's callbacks.
 */
public abstract class AppContext {
    public static PetWarsActivity activity;
    public static PetWarsActivity instance;
    public static Properties properties;
    public static RelativeLayout rootLayout;
    /** The MIDlet running now. */
    public static AppContext app;

    public static String exitMessage = "Do you really want to exit?";
    public static String exitYesLabel = "Yes";
    public static String exitNoLabel = "No";

    protected AppContext() {
        // Each new MIDlet replaces the one before it in app.
        app = this;
    }

    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp();

    public abstract void onActivityStart();

    public abstract void onActivityStop();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public final void start() {
        onActivityStart();
    }

    public final void stop() {
        onActivityStop();
    }

    public final void pause() {
        pauseApp();
    }

    public final void resume() {
        // Resuming calls startApp again, as J2ME does after pauseApp, so startApp must cope with
        // being called more than once.
        startApp();
    }

    public final void destroy(boolean unconditional) {
        // unconditional is not looked at: destroyApp is always called.
        destroyApp();
    }

    public final PetWarsActivity getActivity() {
        return activity;
    }

    public static RelativeLayout getLayout() {
        return rootLayout;
    }

    public static RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /** The exit dialog has no title of its own: it asks "Exit <app>?". */
    public static boolean hasCustomTitle() {
        return false;
    }

    /** Text is drawn by Android's Paint at the baseline the game gives: no offset. */
    public static boolean hasBaselineOffset() {
        return false;
    }

    /** Android's Paint is always there to measure text, so the fixed-height fallback is off. */
    public static boolean isFallbackMode() {
        return false;
    }

    /** The MIDlet has ended itself: close the activity, whose onDestroy destroys the MIDlet. */
    public static void shutdown() {
        // Read once into a local, so the Runnable finishes the activity seen here even if the
        // static changes later. With no activity nothing happens.
        final PetWarsActivity a = activity;
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    a.finish();
                }
            });
        }
    }
}
