// Plain stand-in for Amazon GameCircle (SubmitScoreResponse), not the real SDK.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class SubmitScoreResponse extends RequestResponse {
    public SubmitScoreResponse(boolean error) {
        super(error);
    }
}
