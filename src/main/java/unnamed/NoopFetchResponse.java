/*
 * Ignores received models and, for any fetch result, successful or not, only logs a warning that
 * no callback handler is registered.
 */
package unnamed;

import com.heyzap.house.model.AdModel;
import com.heyzap.house.request.FetchRequest;
import com.heyzap.house.request.FetchRequest.OnFetchResponse;
import com.heyzap.internal.Logger;

import java.util.List;

public final class NoopFetchResponse
implements FetchRequest.OnFetchResponse
{
	@Override
	public final void onModelsReceived (List <AdModel> models) {} // NO-OP

	@Override
	public final void onFetchResponse (List <AdModel> models, FetchRequest request, Throwable error)
	{
		Logger.log ("(WARNING) No fetch callback handler registered.");
	}
}
