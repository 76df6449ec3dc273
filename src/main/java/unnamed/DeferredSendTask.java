/*
 * The check on TapjoyVideoView.e(videoView) is made when the task runs, not when it is created, so
 * it sees the view's state at that moment.
 */
package unnamed;

import com.tapjoy.TapjoyVideoView;

/**
 * Passes TapjoyVideoView.a().a to ReportSender only when e(videoView) returns true.
 */
public final class DeferredSendTask implements Runnable {

	final TapjoyVideoView videoView;

    public DeferredSendTask(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void run()
	{
    	if (TapjoyVideoView.e(videoView))
    	{
    		ReportSender.getInstance().send(TapjoyVideoView.a().a);
    	}
	}
}
