/*
 * Shows a long toast on the listener's activity saying the fetch may take up to 60 seconds.
 */
package unnamed;

import android.widget.Toast;

final class FetchingToastRunnable implements Runnable {
   final FetchButtonListener owner;

   FetchingToastRunnable(FetchButtonListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      Toast.makeText(this.owner.activity, "Fetching (may take up to 60 seconds)", Toast.LENGTH_LONG).show();
   }
}
