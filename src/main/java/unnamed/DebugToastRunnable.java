/*
 * Shows a short toast with a fixed text, using the context reached through the owner's host.
 */
package unnamed;

import android.widget.Toast;

final class DebugToastRunnable implements Runnable {
   final ToastHelper owner;

   DebugToastRunnable(ToastHelper owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      Toast.makeText(this.owner.host.context, "cip", Toast.LENGTH_SHORT).show();
   }
}
