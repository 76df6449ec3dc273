/*
 * Click handler that passes every tap to TapjoyVideoView.d(videoView), ignoring which view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.tapjoy.TapjoyVideoView;

public final class VideoTapListener implements View.OnClickListener {

    final TapjoyVideoView videoView;

    public VideoTapListener(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onClick(View v) {
        TapjoyVideoView.d(videoView);
    }
}
