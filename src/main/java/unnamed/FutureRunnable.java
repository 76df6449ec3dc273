/*
 * Runs a wrapped task and marks the settable future with true, so a plain Runnable can be awaited
 * through a future; an exception from the task is handed to setException.
 */
package unnamed;

import com.heyzap.internal.SettableFuture;

public final class FutureRunnable implements Runnable {
   final Runnable task;
   final SettableFuture future;

   public FutureRunnable(Runnable task, SettableFuture future) {
      this.task = task;
      this.future = future;
   }

   @Override
   public final void run() {
      try {
         this.task.run();
      } catch (Exception e) {
         this.future.setException(e);
         return;
      } finally {
         this.future.set(Boolean.valueOf(true));
      }

   }
}
