/*
 * Sends TapjoyVideoView.a().b through HttpRequester with an empty second argument. Only a reply
 * containing "OK" logs success and calls TapjoyVideoView.a(videoView, true); null or other replies
 * do nothing.
 */
package unnamed;

import com.tapjoy.TapjoyVideoView;

public final class ClickRequestTask implements Runnable {
    
	final TapjoyVideoView videoView;

    public ClickRequestTask(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

	@Override
	public final void run() 
	{
		String result = HttpRequester.send(TapjoyVideoView.a().b,"");
		
		if (result != null)
		{
			if (result.contains("OK"))
			{
				TapjoyLog.log("VIDEO", "CLICK REQUEST SUCCESS!");
				TapjoyVideoView.a(videoView, true);
			}
		}
	}
}
