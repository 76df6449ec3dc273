package unnamed;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A class for performing PATCH requests via the Apache HTTP libraries.
 * */
public final class HttpPatch extends HttpEntityEnclosingRequestBase {
    /**
     * The URI must be set before the request is executed.
     */
    public HttpPatch() {}

    public HttpPatch(String uri) {
        setURI(URI.create(uri));
    }

    @Override
    public final String getMethod() {
        // This override is the only thing that makes the request a PATCH.
        return "PATCH";
    }
}
