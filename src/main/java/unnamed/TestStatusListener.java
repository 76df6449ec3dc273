/*
 * Reports fetch success, fetch failure and show failure of the test activity's ads as long toasts,
 * and ignores the other five status events.
 */
package unnamed;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.MediationTestActivity;

public final class TestStatusListener implements HeyzapAds.OnStatusListener {
   final MediationTestActivity activity;

   public TestStatusListener(MediationTestActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAudioFinished() {
   }

   @Override
   public final void onAudioStarted() {
   }

   @Override
   public final void onShow(String tag) {
   }

   @Override
   public final void onClick(String tag) {
   }

   @Override
   public final void onHide(String tag) {
   }

   @Override
   public final void onFailedToShow(String tag) {
      this.showStatus("Failed to Show");
   }

   @Override
   public final void onAvailable(String tag) {
      this.showStatus("Fetch Successful");
   }

   @Override
   public final void onFailedToFetch(String tag) {
      this.showStatus("Fetch Failed");
   }

   private void showStatus(String message) {
      // Toasts are made on the UI thread: runOnUiThread runs the runnable at once there, or posts
      // it from any other thread.
      this.activity.runOnUiThread(new ToastMessageRunnable(this, message));
   }
}
