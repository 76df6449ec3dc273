/*
 * Parses the server's network list and sets a remote status code on each matching entry of the
 * activity's current networks. Entries are matched by the JSON "name" field, and names not in the
 * map are skipped. A JSON parse error or an HTTP failure sets code 3 on every entry.
 */
package unnamed;

import com.heyzap.http.AsyncHttpResponseHandler;
import com.heyzap.sdk.ads.MediationTestActivity;
import com.heyzap.sdk.mediation.testactivity.NetworkStatus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class NetworkStatusResponseHandler extends AsyncHttpResponseHandler {
   final MediationTestActivity activity;

   public NetworkStatusResponseHandler(MediationTestActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      try {
         // The body is decoded with the platform default charset.
         JSONObject root = new JSONObject(new String(responseBody));
         JSONArray networks = root.getJSONArray("networks");

         for(int index = 0; index < networks.length(); ++index) {
            JSONObject network = networks.getJSONObject(index);
            // optString gives an empty string when "name" is missing, so such an entry fails the
            // key check instead of throwing.
            if(this.activity.currentNetworks.containsKey(network.optString("name"))) {
               NetworkStatus status = this.activity.currentNetworks.get(network.getString("name"));
               JSONObject data = network.getJSONObject("data");
               // Code 0 for an empty data object, else 1 when "enabled" is true and 2 when false;
               // for example data {"k":1} with enabled false gives 2.
               if(data.length() == 0) {
                  status.setRemoteStatus(0);
               } else if(network.getBoolean("enabled")) {
                  status.setRemoteStatus(1);
               } else {
                  status.setRemoteStatus(2);
               }
            }
         }
      } catch (JSONException e) {
         // Entries updated before the parse error are overwritten as well, so the map ends with
         // every entry at 3.
         Iterator iterator = this.activity.currentNetworks.values().iterator();

         while(iterator.hasNext()) {
            ((NetworkStatus)iterator.next()).setRemoteStatus(3);
         }
      }

   }

   @Override
   public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
      Iterator iterator = this.activity.currentNetworks.values().iterator();

      while(iterator.hasNext()) {
         ((NetworkStatus)iterator.next()).setRemoteStatus(3);
      }

   }
}
