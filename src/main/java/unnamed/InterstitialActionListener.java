/*
 * Forwards actions from the interstitial view to its hosting activity: show, hide and both click
 * forms reach the activity, while the other four actions are ignored.
 */
package unnamed;

import com.heyzap.house.impl.AbstractActivity;
import com.heyzap.sdk.ads.HeyzapInterstitialActivity;

public final class InterstitialActionListener implements AbstractActivity.AdActionListener {
   final HeyzapInterstitialActivity activity;

   private InterstitialActionListener(HeyzapInterstitialActivity activity) {
      this.activity = activity;
   }

   // The byte argument is ignored.
   public InterstitialActionListener(HeyzapInterstitialActivity activity, byte ignored) {
      this(activity);
   }

   @Override
   public final void show() {
      this.activity.onShow();
   }

   @Override
   public final void hide() {
      // The web view is cleared before onHide, so its content is gone by the time the activity
      // handles hiding.
      this.activity.webview.clear();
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
   }

   @Override
   public final void click() {
      this.activity.onClick();
   }

   @Override
   public final void clickUrl(String url, String extra) {
      // The clicked url and extra string pass to the activity unchanged.
      this.activity.onClick(url, extra);
   }
}
