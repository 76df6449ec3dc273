package unnamed;

import android.app.Activity;

/**
 * Adapter that requests and shows interstitial ads.
 */
@Deprecated
public interface InterstitialMediationAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParams>
	extends AdapterBridge<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
	/**
	 * Requests an interstitial ad.
	 */
	void requestInterstitialAd(AdRequestData request, Activity activity, SERVER_PARAMETERS serverParams, MediationAdListener listener, ADDITIONAL_PARAMETERS additionalParams);

	/**
	 * Shows the interstitial to the user.
	 */
	void showInterstitial();
}
