/*
 * Implements every network event callback with an empty body, so fetch, show, click, hide,
 * incentive and video completion events reported to it have no effect.
 */
package unnamed;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.abstr.NetworkAdapter;
import com.heyzap.mediation.session.Session;

public final class EmptyNetworkEventListener implements Session.NetworkEventListenerInterface {
   final NetworkAdapter adapter;

   public EmptyNetworkEventListener(NetworkAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onShow() {
   }

   @Override
   public final void onReady() {
   }

   @Override
   public final void onIncentiveResult(Boolean completed) {
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onFailToShow() {
   }

   /**
    * Both the failure reason and the throwable are dropped, so a fetch failure leaves no trace
    * from this listener.
    */
   @Override
   public final void onFailToFetch(Constants.AdNetworkFetchFailureReason reason, Throwable error) {
   }

   @Override
   public final void onClick() {
   }

   @Override
   public final void isVideoIncomplete() {
   }

   @Override
   public final void isVideoCompleted(Integer first, Integer second) {
   }
}
