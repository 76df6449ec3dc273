/*
 * Timer task that, on each run, posts videoView.o through videoView.d.
 */
package unnamed;

import com.tapjoy.TapjoyVideoView;

import java.util.TimerTask;

public final class ProgressTimerTask
extends TimerTask
{
    final TapjoyVideoView videoView;

    private ProgressTimerTask(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * The byte argument is ignored; this constructor only calls the private one.
     */
    public ProgressTimerTask(TapjoyVideoView videoView, byte marker) {
        this(videoView);
    }

    @Override
    public final void run()
    {
        videoView.d.post(videoView.o);
    }

}
