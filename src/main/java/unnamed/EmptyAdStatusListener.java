/*
 * Gives every status callback an empty body, so an instance can stand in wherever a status
 * listener is required while all show, hide, failure, click, availability and audio events are
 * ignored.
 */
package unnamed;

import com.heyzap.sdk.ads.HeyzapAds;

public final class EmptyAdStatusListener implements HeyzapAds.OnStatusListener {
   @Override
   public final void onShow(String tag) {
   }

   @Override
   public final void onHide(String tag) {
   }

   @Override
   public final void onFailedToShow(String tag) {
   }

   @Override
   public final void onFailedToFetch(String tag) {
   }

   @Override
   public final void onClick(String tag) {
   }

   @Override
   public final void onAvailable(String tag) {
   }

   @Override
   public final void onAudioStarted() {
   }

   @Override
   public final void onAudioFinished() {
   }
}
