package unnamed;

/**
 * Hears the balance left after spending points, or why they could not be spent.
 */
public interface CurrencyListener {
	/**
	 * points is the balance left after spending, not the amount spent.
	 */
	void onSpendPoints(String currencyName, int points);

	void onSpendPointsFailed(String error);
}
