/*
 * Trims the video cache when the files of all cached entries together exceed sizeLimit bytes.
 * Holding the map's lock, it sorts entries by their natural order, removes used entries until the
 * total drops below the limit, deletes every file in the directory off the keep list, then saves
 * the cache.
 */
package unnamed;

import com.heyzap.house.CacheEntry;
import com.heyzap.house.Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class CacheTrimTask
implements Runnable
{
	final Manager manager;
	final String path;
	
	final static long sizeLimit = 30000000;

	public CacheTrimTask (Manager manager, String path)
	{
		this.manager = manager;
		this.path = path;
	}

	@Override
	public final void run ()
	{
		synchronized (manager.videoCache)
		{
			long size = 0;
			for (CacheEntry c: manager.videoCache.values())
			{
				size += new File (c.getModel ().getCachedPath ()).length ();
			}
			if (size > sizeLimit)
			{
				// Iterates a copy, so removing from the map inside the loop is allowed.
				ArrayList <CacheEntry> entries = new ArrayList <CacheEntry> (manager.videoCache.values ());
				ArrayList <String> filesToKeep = new ArrayList <String> ();
				filesToKeep.add ("cacheObject");
				Collections.sort (entries);
				for (CacheEntry ce: entries)
				{
					// Entries never used are always kept and do not reduce the total.
					if (ce.getLastUsedTime () == 0)
					{
						filesToKeep.add (new File (ce.getModel ().getCachedPath ()).getName ());
					}
					else
					{
						// Example: 35,000,000 bytes over entries A (10,000,000), B and C: A is
						// removed, leaving 25,000,000, so B and C are kept.
						if (size < sizeLimit)
						{
							filesToKeep.add (new File (ce.getModel ().getCachedPath ()).getName ());
						}
						else
						{
							manager.videoCache.remove (ce.getModel ().getStaticUri ().getPath ());
							size -= new File (ce.getModel ().getCachedPath ()).length ();
						}
					}
				}
				CacheFileFilter filter = new CacheFileFilter (this, filesToKeep);
				File[] filesToDelete = new File (path).listFiles (filter);
				for (File f: filesToDelete)
				{
					f.delete ();
				}
				manager.saveCache ();
			}
		}
	}
}
