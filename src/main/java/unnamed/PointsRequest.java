/*
 * Runnable that asks the server to spend pointsToSpend points for the current user. The query is
 * the connect URL parameters plus tap_points and publisher_user_id, and failure is reported
 * through the static currencyListener.
 */
package unnamed;

final class PointsRequest
    implements Runnable
{

    PointsRequest(OffersManager offersmanager)
    {
        super();
        points = offersmanager;
    }

    public final void run()
    {
        String s;

        s = TapjoyConnect.getUrlParams();
        s = (new StringBuilder(String.valueOf(s))).append("&tap_points=").append(points.pointsToSpend).toString();
        s = (new StringBuilder(String.valueOf(s))).append("&publisher_user_id=").append(TapjoyConnect.getUserId()).toString();
        String response = HttpRequester.send("https://ws.tapjoyads.com/points/spend?", s);
       
        
        // A null reply and a reply that handleSpendPointsResponse rejects both lead to
        // onSpendPointsFailed.
        if (response != null ? !points.handleSpendPointsResponse(response) : true)
        {
            OffersManager.currencyListener.onSpendPointsFailed("Failed to spend points.");
        }
    }

    final OffersManager points;
}
