package unnamed;

import java.util.ArrayList;

/**
 * Callback for a loaded list of MediaInfo items. Implementations must accept null.
 */
public interface ServerMessageListener {
	
	/**
	 * Receives the loaded items, or null when they could not be loaded.
	 */
	abstract public void onItemsLoaded(ArrayList<MediaInfo> mediaInfos);

}
