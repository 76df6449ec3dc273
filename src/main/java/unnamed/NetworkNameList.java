/*
 * Builds a list of the display names of the activity's current networks, read once when the list
 * is constructed.
 */
package unnamed;

import com.heyzap.sdk.ads.MediationTestActivity;
import com.heyzap.sdk.mediation.testactivity.NetworkStatus;

import java.util.ArrayList;
import java.util.Iterator;

public final class NetworkNameList extends ArrayList<String> {
   final MediationTestActivity activity;

   public NetworkNameList(MediationTestActivity activity) {
      this.activity = activity;
      // Names follow the values' iteration order; for a HashMap that order is unspecified and
      // differs from insertion order.
      Iterator iterator = this.activity.currentNetworks.values().iterator();

      while(iterator.hasNext()) {
         NetworkStatus status = (NetworkStatus)iterator.next();
         this.add(status.getName());
      }

   }
}
