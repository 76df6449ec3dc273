/*
 * Starts a fetch for the ad kind named by the checked radio button, then tells the user that
 * fetching has begun. The label text picks interstitial, rewarded video or video, each fetched
 * with the default tag and the activity's shared static manager.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.heyzap.internal.Constants;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.MediationTestActivity;
import com.heyzap.sdk.ads.VideoAd;

public final class FetchButtonListener implements View.OnClickListener {
   final MediationTestActivity activity;
   final RadioGroup group;

   public FetchButtonListener(MediationTestActivity activity, RadioGroup group) {
      this.activity = activity;
      this.group = group;
   }

   @Override
   public final void onClick(View view) {
      // With no button checked the id is -1, findViewById returns null, and this line throws
      // before any fetch starts.
      String adType = ((TextView)this.activity.findViewById(this.group.getCheckedRadioButtonId())).getText().toString();
      if(adType.equals("Interstitial")) {
         InterstitialAd.fetch(Constants.DEFAULT_TAG, MediationTestActivity.manager);
      } else if(adType.equals("Rewarded Video")) {
         IncentivizedAd.fetch(Constants.DEFAULT_TAG, MediationTestActivity.manager);
      } else if(adType.equals("Video")) {
         VideoAd.fetch(Constants.DEFAULT_TAG, MediationTestActivity.manager);
      }

      // Runs for any label, including one that matched no kind, so the toast can appear with no
      // fetch started.
      this.activity.runOnUiThread(new FetchingToastRunnable(this));
   }
}
