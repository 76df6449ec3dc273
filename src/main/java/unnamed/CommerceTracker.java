/*
 * Keeps one list of completed sales for the whole process, created on the first getInstance call.
 * getInstance and record both lock, so sales can be recorded from any thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the completed sales recorded by ConsumeListener.
 */
public final class CommerceTracker
{
	private static CommerceTracker instance;

	public final List<CommerceRecord> records = new ArrayList<CommerceRecord>();

	public static synchronized CommerceTracker getInstance()
	{
		if (instance == null)
		{
			instance = new CommerceTracker();
		}
		return instance;
	}

	public synchronized void record(CommerceRecord record)
	{
		records.add(record);
	}
}
