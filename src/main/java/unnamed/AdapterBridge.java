/*
 * Deprecated contract exposing an adapter's server and extra parameter classes, plus teardown.
 */
package unnamed;

@Deprecated
public interface AdapterBridge<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends ServerParams> {

    Class<SERVER_PARAMETERS> getServerParametersType();

    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

    void destroy();
}
