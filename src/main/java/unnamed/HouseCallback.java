/*
 * Receives a generic callback and ignores both its result and its error.
 */
package unnamed;

import com.heyzap.house.Manager;
import com.heyzap.internal.GenericCallback;

public final class HouseCallback
implements GenericCallback
{
	final Manager manager;

	public HouseCallback (Manager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onCallback (Object result, Throwable error)
	{
	}
}
