/* Plain stand-in for the Tapjoy offer-wall SDK, not the real SDK. */
package com.tapjoy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import unnamed.TimerLabelUpdater;

/** Plays one offer video with a count-down label. The short names are the SDK's own accessors. */
public class TapjoyVideoView extends Activity {
    private static final VideoData current = new VideoData();
    public final Handler d = new Handler(Looper.getMainLooper());
    public final Runnable o = new TimerLabelUpdater(this);
    private TextView timerLabel;
    private Bitmap logo;
    private int secondsLeft;
    private boolean clickSent;
    private boolean completed;
    public boolean buttonsShown;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        timerLabel = new TextView(this);
        setContentView(timerLabel);
    }

    /** The video being played. */
    public static VideoData a() { return current; }

    public static TextView a(TapjoyVideoView v) { return v.timerLabel; }

    public static void a(TapjoyVideoView v, Bitmap logo) { v.logo = logo; }

    public static void a(TapjoyVideoView v, boolean clickSent) { v.clickSent = clickSent; }

    public static int b(TapjoyVideoView v) { return v.secondsLeft; }

    public static String c(TapjoyVideoView v) { return current.logoUrl; }

    /** A tap on the video shows its buttons. */
    public static void d(TapjoyVideoView v) { v.buttonsShown = true; }

    public static boolean e(TapjoyVideoView v) { return v.completed; }

    public static class VideoData {
        /** URL reported when the video has been watched. */
        public String a;
        /** Click URL. */
        public String b;
        public String logoUrl;
        /** Button label and URL pairs. */
        public String[][] h = new String[0][];
    }
}
