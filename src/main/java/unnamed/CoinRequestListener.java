package unnamed;

/**
 * Hears the user's points balance, or why it could not be read.
 */
public interface CoinRequestListener {
	/**
	 * points is the whole balance in the named currency, not a change.
	 */
	void onGetPoints(String currencyName, int points);

	/**
	 * error says why the balance could not be read.
	 */
	void onGetPointsFailed(String error);
}
