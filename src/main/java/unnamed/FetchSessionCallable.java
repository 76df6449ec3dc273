/*
 * Starts a session's fetch and blocks the calling thread until the session is ready or has
 * recorded an error. The Boolean result, read through the Callable, tells whether the fetch call
 * and the wait finished without an exception.
 */
package unnamed;

import com.heyzap.internal.Logger;
import com.heyzap.mediation.session.Session;

import java.util.concurrent.Callable;

public final class FetchSessionCallable implements Callable {
   final Session session;

   public FetchSessionCallable(Session session) {
      this.session = session;
   }

   @Override
   public final Object call() {
      return this.fetchAndWait();
   }

   private Boolean fetchAndWait() {
      try {
         this.session.getAdapter().fetch(this.session.getRequest().getAdUnit(), this.session.getActivity());

         // Each wait is bounded by the poll time, so the state is rechecked even when nothing
         // notifies the waiter.
         while(!this.session.isReady() && this.session.getLastError() == null) {
            try {
               synchronized(this.session.stateChangeWaiter) {
                  this.session.stateChangeWaiter.wait(Session.FETCH_POLL_TIME_MILLIS.intValue());
               }
            } catch (InterruptedException e) {
               ;
            }
         }
      } catch (Exception e) {
         Logger.log(e);
         return Boolean.valueOf(false);
      }

      // Reached on readiness and on a recorded error alike; a caller tells these apart by checking
      // the session.
      return Boolean.valueOf(true);
   }
}
