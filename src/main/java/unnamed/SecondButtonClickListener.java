/*
 * Opens the URL at h[1][1] of TapjoyVideoView.a() with a VIEW intent when the button is clicked,
 * after logging the parsed URI.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tapjoy.TapjoyVideoView;

public final class SecondButtonClickListener implements View.OnClickListener
{

	final TapjoyVideoView videoView;

    public SecondButtonClickListener(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onClick(View v)
	{
		String url = TapjoyVideoView.a().h[1][1];
		Uri uriUrl = Uri.parse(url);
		TapjoyLog.log("VIDEO", "buton url: "+uriUrl.toString());
		
		// Launch failures, such as no activity for the URI, are caught, so the click then has no
		// further effect.
		try
		{
			Intent launchBrowser = new Intent("android.intent.action.VIEW",uriUrl); 
			videoView.startActivity(launchBrowser);
		} catch (Exception e) {
			String txt = "Bad URI " + uriUrl + ": " + e.toString();
		}
	}
}
