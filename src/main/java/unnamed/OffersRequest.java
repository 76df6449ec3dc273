package unnamed;

final class OffersRequest
    implements Runnable
{

    OffersRequest(OffersManager offersmanager)
    {
        super();
        points = offersmanager;
    }

    public final void run()
    {
        String s;
        s = TapjoyConnect.getUrlParams();
        String params = (new StringBuilder(String.valueOf(s))).append("&publisher_user_id=").append(TapjoyConnect.getUserId()).toString();
        String response = HttpRequester.send("https://ws.tapjoyads.com/get_vg_store_items/user_account?", params);
        
        // A null response and a response that handlePointsResponse rejects are both reported as
        // failure through the static coinRequestListener.
        if (response != null ? !points.handlePointsResponse(response) : true) {
        	OffersManager.coinRequestListener.onGetPointsFailed("Failed to retrieve points from server");
        	}
    }

    final OffersManager points;
}
