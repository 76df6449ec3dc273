/*
 * Serializes the manager's video cache map to the file cacheObject in the cache directory. The
 * write holds the map's monitor, the same lock CacheTrimTask takes, so code synchronizing on the
 * map cannot change it mid-write.
 */
package unnamed;

import com.heyzap.house.Manager;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class CacheSaveTask
implements Runnable
{
	final Manager manager;

	public CacheSaveTask (Manager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run ()
	{
		synchronized (manager.videoCache)
		{
			ObjectOutputStream oos;
			
			try
			{
				// A failure is only traced, so the old file may stay in place.
				oos = new ObjectOutputStream (new FileOutputStream (Utils.getCachePath (Manager.applicationContext, "cacheObject")));
				oos.writeObject (manager.videoCache);
				oos.close ();
			}
			catch (FileNotFoundException e)
			{
				Logger.trace (e);
			}
			catch (IOException e)
			{
				Logger.trace (e);
			}
			
		}	
	}
}
