/*
 * Callback interface receiving one string message through onMessage.
 */
package unnamed;

public interface MessageListener
{
	public void onMessage(String param);
}
