/*
 * Pairs a session with a Future<Boolean> for a parallel waterfall strategy; both fields are public
 * and can be replaced after construction.
 */
package unnamed;

import com.heyzap.mediation.request.ParallelWaterfallStrategy;
import com.heyzap.mediation.session.Session;

import java.util.concurrent.Future;

public final class WaterfallEntry {
   final ParallelWaterfallStrategy strategy;
   public Session session;
   public Future<Boolean> future;

   public WaterfallEntry(ParallelWaterfallStrategy strategy, Session session, Future future) {
      this.strategy = strategy;
      this.session = session;
      this.future = future;
   }
}
