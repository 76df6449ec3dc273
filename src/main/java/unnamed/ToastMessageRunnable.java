/*
 * Shows the given message as a long toast on the listener's activity, packaged as a Runnable for
 * the UI thread.
 */
package unnamed;

import android.widget.Toast;

final class ToastMessageRunnable implements Runnable {
   final TestStatusListener listener;
   final String message;

   ToastMessageRunnable(TestStatusListener listener, String message) {
      this.listener = listener;
      this.message = message;
   }

   @Override
   public final void run() {
      Toast.makeText(this.listener.activity, this.message, Toast.LENGTH_LONG).show();
   }
}
