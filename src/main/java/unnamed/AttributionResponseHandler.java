/*
 * Handles the JSON reply of an attribution request: when the status field is 200, a self-install
 * line with the stored package name is logged.
 */
package unnamed;

import com.heyzap.house.handler.AttributionHandler;
import com.heyzap.http.JsonHttpResponseHandler;
import com.heyzap.internal.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

public final class AttributionResponseHandler
extends JsonHttpResponseHandler
{
	final AttributionHandler handler;
	final String packageName;

	public AttributionResponseHandler (AttributionHandler handler, String packageName)
	{
		this.handler = handler;
		this.packageName = packageName;
	}
	
	@Override
	public final void onSuccess (int statusCode, Header [] headerArray, JSONObject o)
	{
		try
		{
			int status = o.getInt ("status");
			
			if (status == 200) Logger.log ("(SELF INSTALL) Package: " + packageName);
		}
		catch (Exception e)
		{
			Logger.trace (e);
		}
	}
}
