/*
 * Asks the session's adapter to show the ad for the request's ad unit and, when show returns
 * false, reports onFailedToShow with the request's tag to that ad unit's status listener.
 */
package unnamed;

import com.heyzap.mediation.session.Session;

public final class ShowSessionRunnable implements Runnable {
   final Session session;

   public ShowSessionRunnable(Session session) {
      this.session = session;
   }

   @Override
   public final void run() {
      if(!this.session.getAdapter().show(this.session.getRequest().getAdUnit(), this.session.getActivity())) {
         this.session.getRequest().getManager().getOnStatusListener(this.session.getRequest().getAdUnit()).onFailedToShow(this.session.getRequest().getTag());
      }

   }
}
