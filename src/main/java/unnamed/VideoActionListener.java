/*
 * Forwards actions from the video ad view to its hosting activity: hide, restart and both click
 * forms take effect, while the other four actions are ignored.
 */
package unnamed;

import com.heyzap.house.impl.AbstractActivity;
import com.heyzap.sdk.ads.HeyzapVideoActivity;

public final class VideoActionListener implements AbstractActivity.AdActionListener {
   final HeyzapVideoActivity activity;

   private VideoActionListener(HeyzapVideoActivity activity) {
      this.activity = activity;
   }

   // The byte argument is ignored.
   public VideoActionListener(HeyzapVideoActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void show() {
   }

   @Override
   public final void hide() {
      // Unlike the interstitial listener, nothing is cleared before onHide.
      this.activity.onHide();
   }

   @Override
   public final void installHeyzap() {
   }

   @Override
   public final void completed() {
   }

   @Override
   public final void error() {
   }

   @Override
   public final void restart() {
      // Restart touches both the activity's shown view and the video view's own playback.
      this.activity.switchToView(2);
      this.activity.videoView.restart();
   }

   @Override
   public final void click() {
      this.activity.onClick();
   }

   @Override
   public final void clickUrl(String url, String extra) {
      this.activity.onClick(url, extra);
   }
}
