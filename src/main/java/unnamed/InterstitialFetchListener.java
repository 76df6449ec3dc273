/*
 * Bridges a single model's post-fetch result to an interstitial fetch handler: errors reach
 * onFailure after the cached ad is handled, and a successful model is wrapped in a one-element
 * list for onSuccess.
 */
package unnamed;

import com.heyzap.house.handler.InterstitialFetchHandler;
import com.heyzap.house.model.AdCache;
import com.heyzap.house.model.AdModel;
import com.heyzap.house.model.AdModel.ModelPostFetchCompleteListener;

import java.util.ArrayList;

public final class InterstitialFetchListener
implements AdModel.ModelPostFetchCompleteListener
{
	final InterstitialFetchHandler handler;

	public InterstitialFetchListener (InterstitialFetchHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onComplete (AdModel model, Throwable error)
	{
		if (error != null)
		{
			// The cached ad is dropped on every failure except cancellation.
			if (model != null && !"cancelled".equals (error.getMessage ()))
			{
				AdCache.getInstance ().pop (model.getImpressionId ());
			}

			handler.onFailure (error);
		}
		else
		{
			ArrayList <AdModel> ads = new ArrayList <AdModel> ();
			ads.add (model);
			handler.onSuccess (ads);
		}
	}
}
