package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tapjoy.TapjoyVideoView;

/**
 * Opens the URL at h[0][1] with a VIEW intent.
 */
public final class FirstButtonClickListener implements View.OnClickListener {

	final TapjoyVideoView videoView;

    public FirstButtonClickListener(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onClick(View v)
	{
		String url = TapjoyVideoView.a().h[0][1];
		Uri uriUrl = Uri.parse(url);
		TapjoyLog.log("VIDEO", "buton url: "+uriUrl.toString());
		
		// Launch failures, such as no activity for the URI, are caught and logged, so the click
		// then does nothing else.
		try
		{
			Intent launchBrowser = new Intent("android.intent.action.VIEW", uriUrl); 
			videoView.startActivity(launchBrowser);
		} catch (Exception e) {
			TapjoyLog.log("VIDEO", "Bad URI " + uriUrl + ": " + e.toString());
		}
	}
}
