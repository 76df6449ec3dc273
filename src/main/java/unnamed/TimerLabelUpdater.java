/*
 * Sets the text of TapjoyVideoView.a(videoView) to the value of b(videoView) followed by "
 * seconds"; e.g. 12 shows "12 seconds".
 */
package unnamed;

import com.tapjoy.TapjoyVideoView;

public final class TimerLabelUpdater implements Runnable {
    
    final TapjoyVideoView videoView;

    public TimerLabelUpdater(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void run()
    {
    	TapjoyVideoView.a(videoView).setText(
    			TapjoyVideoView.b(videoView) + " seconds");	
    }
}
