/*
 * Marks an ad model's click as sent and logs it once the server's JSON reply reports status 200. A
 * reply without a readable status leaves sentClick unchanged, since the JSONException is
 * swallowed.
 */
package unnamed;

import com.heyzap.house.model.AdModel;
import com.heyzap.http.JsonHttpResponseHandler;
import com.heyzap.internal.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClickResponseHandler
extends JsonHttpResponseHandler
{
	final AdModel model;

	public ClickResponseHandler (AdModel model)
	{
		this.model = model;
	}
	
	@Override
	public final void onSuccess (int statusCode, Header [] headerArray, JSONObject o)
	{
		try
		{
			int status = o.getInt ("status");
			
			if (status == 200)
			{
				Logger.format ("(CLICK) %s", model);
				model.sentClick = true;
			}
		}
		catch (JSONException e)
		{
			
		}
	}
}
