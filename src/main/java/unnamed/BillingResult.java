package unnamed;

/**
 * Outcome of a billing operation: the store's response code (0 is success; the helper's own
 * codes are -1001 and below) and a message.
 */
public final class BillingResult
{
	public final int response;
	public final String message;

	public BillingResult(int response, String message)
	{
		this.response = response;
		// The code is appended to the message, e.g. -1005 gives "User canceled. (response:
		// -1005)".
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess()
	{
		return response == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "BillingResult: " + message;
	}
}
