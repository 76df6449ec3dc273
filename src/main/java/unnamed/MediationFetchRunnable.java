/*
 * Calls the request's fetcher with the stored context and request, so a fetch can be handed to an
 * executor or posted as a Runnable.
 */
package unnamed;

import android.content.Context;

import com.heyzap.mediation.request.MediationRequest;

public final class MediationFetchRunnable implements Runnable {
   final MediationRequest request;
   final Context context;

   public MediationFetchRunnable(MediationRequest request, Context context) {
      this.request = request;
      this.context = context;
   }

   @Override
   public final void run() {
      this.request.getFetcher().fetch(this.context, this.request);
   }
}
