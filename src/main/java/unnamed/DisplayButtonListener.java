/*
 * Displays an ad of the kind named by the checked radio button. The button's label text picks
 * interstitial, rewarded video or video, and each display call gets the activity, the default tag
 * and the activity's shared static manager.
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

public final class DisplayButtonListener implements View.OnClickListener {
   final MediationTestActivity activity;
   final RadioGroup group;

   public DisplayButtonListener(MediationTestActivity activity, RadioGroup group) {
      this.activity = activity;
      this.group = group;
   }

   @Override
   public final void onClick(View view) {
      // A checked button is required: with none checked the id is -1, findViewById returns null
      // and this lookup throws.
      String adType = ((TextView)this.activity.findViewById(this.group.getCheckedRadioButtonId())).getText().toString();
      // Labels are compared exactly and case-sensitively; any other text leaves the click without
      // effect.
      if(adType.equals("Interstitial")) {
         InterstitialAd.display(this.activity, Constants.DEFAULT_TAG, MediationTestActivity.manager);
      } else if(adType.equals("Rewarded Video")) {
         IncentivizedAd.display(this.activity, Constants.DEFAULT_TAG, MediationTestActivity.manager);
      } else if(adType.equals("Video")) {
         VideoAd.display(this.activity, Constants.DEFAULT_TAG, MediationTestActivity.manager);
      }

   }
}
