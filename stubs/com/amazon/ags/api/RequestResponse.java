// Plain stand-in for Amazon GameCircle (RequestResponse), not the real SDK.
package com.amazon.ags.api;

public class RequestResponse {
    private final boolean error;

    public RequestResponse(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
