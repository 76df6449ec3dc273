/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Parses the body as JSON and hands it on; subclasses override what they need. */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String text = responseBody == null ? "" : new String(responseBody);
        Object json;
        try {
            json = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // In this stub a body that fails to parse goes to the String onFailure, whereas the
            // library's handler passes the parse error to the JSONObject onFailure with a null
            // object.
            onFailure(statusCode, headers, text, e);
            return;
        }
        if (json instanceof JSONObject) onSuccess(statusCode, headers, (JSONObject) json);
        else if (json instanceof JSONArray) onSuccess(statusCode, headers, (JSONArray) json);
        else onFailure(statusCode, headers, text, new JSONException("Unexpected response: " + text));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, responseBody == null ? null : new String(responseBody), error);
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
    }
}
