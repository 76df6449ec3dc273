/*
 * Ignores both incentive results, complete and incomplete, for any tag.
 */
package unnamed;

import com.heyzap.sdk.ads.HeyzapAds;

public final class EmptyIncentiveResultListener implements HeyzapAds.OnIncentiveResultListener {
   @Override
   public final void onIncomplete(String tag) {
   }

   @Override
   public final void onComplete(String tag) {
   }
}
