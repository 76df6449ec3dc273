/*
 * Dialog button handler that finishes the video view for any button, since the which argument is
 * not read.
 */
package unnamed;

import android.content.DialogInterface;

import com.tapjoy.TapjoyVideoView;

public final class DialogFinishListener implements DialogInterface.OnClickListener {

	final TapjoyVideoView videoView;
	
    public DialogFinishListener(TapjoyVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        videoView.finish();
    }
}
