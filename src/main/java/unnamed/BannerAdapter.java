package unnamed;

import android.view.View;

/**
 * Base interface for banner adapters.
 */
@Deprecated
public interface BannerAdapter<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParams> extends
        AdapterBridge<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
    /**
     * Returns the banner view.
     */
    public View getView();
}
