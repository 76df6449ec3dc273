/*
 * Decides whether to ask the player to rate the game and builds that dialog. Each run records a
 * launch in the "apprater" preferences, then shows the dialog when force is set or when enough
 * launches and time have passed. The dialog holds a message and three buttons whose listeners
 * dismiss it. The rate and no-thanks listeners also move date_firstlaunch forward through the
 * editor left in PrefsEditorHolder, which delays the next prompt.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class RateDialogTask implements Runnable {

    private final int width;
    private final Context context;
    /**
     * When true, the launch-count and wait checks are skipped.
     */
    private final boolean force;

    RateDialogTask(Context context, boolean force, int width) {
        this.context = context;
        this.force = force;
        this.width = width;
    }

    @Override
    public final void run() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

        // Each run counts a launch through the editor the listeners share; the first launch also
        // records the date the wait is measured from.
        PrefsEditorHolder.editor = prefs.edit();
        PrefsEditorHolder.editor.putLong("launch_count", prefs.getLong("launch_count", 0L) + 1);
        if (prefs.getLong("date_firstlaunch", 0L) == 0L) {
            PrefsEditorHolder.editor.putLong("date_firstlaunch", System.currentTimeMillis());
        }
        PrefsEditorHolder.editor.commit();

        boolean show = false;

        if (!this.force) {
            // These values are read back after the commit, so they include the launch just
            // counted; on the fifth run launch_count is 5.
            long launch_count = prefs.getLong("launch_count", 0L);
            long date_firstLaunch = prefs.getLong("date_firstlaunch", 0L);
            // Wait at least n days before opening
            if (launch_count >= 5L && System.currentTimeMillis() >= date_firstLaunch + 259200000L) {
                show = true;
            }
        } else {
            show = true;
        }

        if (!show) {
            return;
        }

        Dialog localDialog = new Dialog(this.context);
        localDialog.setTitle("Rate Pet Wars");

        LinearLayout ll = new LinearLayout(this.context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(this.context);
        tv.setText("Having fun playing Pet Wars? If so, please take a moment to rate it 5 " +
                "stars. \n\nIf Pet Wars does well we will add more content. We greatly " +
                "appreciate your support!");
        // The width passed to the constructor sets the message's width.
        tv.setWidth(this.width);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button rateButton = new Button(this.context);
        rateButton.setText("Rate Pet Wars");
        rateButton.setOnClickListener(new RateNowClickListener(this, context, localDialog));
        ll.addView(rateButton);

        Button laterButton = new Button(this.context);
        laterButton.setText("Remind me later");
        laterButton.setOnClickListener(new RemindLaterClickListener(this, localDialog));
        ll.addView(laterButton);

        Button noThanksButton = new Button(this.context);
        noThanksButton.setText("No, thanks");
        noThanksButton.setOnClickListener(new NoThanksClickListener(this, localDialog));
        ll.addView(noThanksButton);

        localDialog.setContentView(ll);
        localDialog.show();    }
}
