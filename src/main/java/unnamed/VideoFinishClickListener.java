/*
 * Click handler that finishes the video view whichever view was clicked, the same action as
 * DialogFinishListener.
 */
package unnamed;

import android.view.View;

import com.tapjoy.TapjoyVideoView;

public final class VideoFinishClickListener implements View.OnClickListener {

	final TapjoyVideoView videoView;

    public VideoFinishClickListener(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onClick(View v)
	{
    	videoView.finish();
	}
}
