/*
 * Passes the name of a tapped network list item to the test activity's makeSecondaryUI.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.heyzap.sdk.ads.MediationTestActivity;

public final class NetworkItemClickListener implements AdapterView.OnItemClickListener {
   final MediationTestActivity activity;
   final ArrayAdapter adapter;

   public NetworkItemClickListener(MediationTestActivity activity, ArrayAdapter adapter) {
      this.activity = activity;
      this.adapter = adapter;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The adapter must hold Strings, since the item at the tapped position is cast before use.
      String networkName = (String)this.adapter.getItem(position);
      this.activity.makeSecondaryUI(networkName);
   }
}
