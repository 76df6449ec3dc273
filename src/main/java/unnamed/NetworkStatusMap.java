/*
 * Seeds a map with six network entries, each keyed by a lowercase id and holding a fresh
 * NetworkStatus built from its display name; the activity is only stored.
 */
package unnamed;

import com.heyzap.sdk.ads.MediationTestActivity;
import com.heyzap.sdk.mediation.testactivity.NetworkStatus;

import java.util.HashMap;

public final class NetworkStatusMap extends HashMap<String, NetworkStatus> {
   final MediationTestActivity activity;

   public NetworkStatusMap(MediationTestActivity activity) {
      this.activity = activity;
      this.put("chartboost", new NetworkStatus("Chartboost"));
      this.put("applovin", new NetworkStatus("AppLovin"));
      this.put("admob", new NetworkStatus("AdMob"));
      this.put("unityads", new NetworkStatus("UnityAds"));
      this.put("adcolony", new NetworkStatus("AdColony"));
      this.put("vungle", new NetworkStatus("Vungle"));
   }
}
