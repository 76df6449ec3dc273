/*
 * Downloads an image on the thread that runs it, from the URL the video view supplies, decodes it
 * with BitmapFactory and hands the result back to the view. Any failure, including a 15 s connect
 * or 25 s read timeout, is only logged.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.tapjoy.TapjoyVideoView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class BitmapLoader implements Runnable {
    
	final TapjoyVideoView videoView;

    public BitmapLoader(TapjoyVideoView videoView) {
        this.videoView = videoView;
    }

	@Override
	public final void run() 
	{
		try 
		{
			URL url = new URL(TapjoyVideoView.c(videoView));
			URLConnection con = url.openConnection();
			con.setConnectTimeout(15*1000);
			con.setReadTimeout(25*1000);
			con.connect();
			
			InputStream in = con.getInputStream();
			TapjoyVideoView.a(videoView, BitmapFactory.decodeStream(in));
			in.close();
		}
		catch(Exception exc) 
		{
			TapjoyLog.log("VIDEO", "e: "+exc.toString());
		}		
	}
}
