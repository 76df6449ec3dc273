// Plain stand-in for Amazon GameCircle (UpdateProgressResponse), not the real SDK.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class UpdateProgressResponse extends RequestResponse {
    public UpdateProgressResponse(boolean error) {
        super(error);
    }
}
