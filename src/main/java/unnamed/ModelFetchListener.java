/*
 * Receives a model's post-fetch completion and takes no action on either the model or the error.
 */
package unnamed;

import com.heyzap.house.Manager;
import com.heyzap.house.model.AdModel;
import com.heyzap.house.model.AdModel.ModelPostFetchCompleteListener;

public final class ModelFetchListener
implements AdModel.ModelPostFetchCompleteListener
{
	final Manager manager;

	public ModelFetchListener (Manager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onComplete (AdModel model, Throwable error)
	{
	}
}
