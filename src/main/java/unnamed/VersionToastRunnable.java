/*
 * Shows a long toast with the handler's version numbers, through the context of the handler
 * owner's host.
 */
package unnamed;

import android.widget.Toast;

final class VersionToastRunnable implements Runnable {
   final VersionToastHandler owner;

   VersionToastRunnable(VersionToastHandler owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // Example: major 4 and minor 1 produce the text "cip 4.1".
      Toast.makeText(this.owner.owner.host.context, String.format("cip %s.%s", new Object[]{Integer.valueOf(this.owner.major), Integer.valueOf(this.owner.minor)}), Toast.LENGTH_LONG).show();
   }
}
