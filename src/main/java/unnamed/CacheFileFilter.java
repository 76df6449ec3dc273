/*
 * Accepts every file name not in the keep list, so listFiles with this filter returns the files to
 * delete.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

final class CacheFileFilter
implements FilenameFilter
{
	final CacheTrimTask task;
	final ArrayList names;
	
	CacheFileFilter (CacheTrimTask task, ArrayList names)
	{
		this.task = task;
		this.names = names;
	}

	@Override 
	public final boolean accept (File dir, String name)
	{ 
		return !names.contains (name);
	}
}
