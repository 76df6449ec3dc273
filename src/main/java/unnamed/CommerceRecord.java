package unnamed;

/**
 * One completed sale for the commerce tracker: transaction id, price and currency.
 */
public final class CommerceRecord
{
	public final String transactionId;
	/**
	 * The price is kept as text, as given, next to its currency.
	 */
	public final String price;
	public final String currency;

	public CommerceRecord(String transactionId, String price, String currency)
	{
		this.transactionId = transactionId;
		this.price = price;
		this.currency = currency;
	}
}
