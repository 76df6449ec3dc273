/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/** Plays a house video ad; the events it hears are kept in order. */
public class HeyzapVideoActivity extends Activity {
    public AdVideoView videoView;
    public int currentView;
    public final List<String> events = new ArrayList<String>();

    public void switchToView(int view) { currentView = view; }

    public void onHide() {
        events.add("hide");
        finish();
    }

    public void onClick() { events.add("click"); }

    public void onClick(String url, String extra) { events.add("click " + url); }

    public static class AdVideoView extends VideoView {
        public AdVideoView(Context context) {
            super(context);
        }

        public void restart() {
            seekTo(0);
            start();
        }
    }
}
