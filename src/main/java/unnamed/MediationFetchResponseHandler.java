/*
 * Turns the server's reply to a mediation fetch into a session and reports the outcome to the
 * request. On success the fetcher builds the session from the JSON; when that build throws an
 * exception, or the HTTP call fails, the status listener for the request's ad unit gets
 * onFailedToFetch with the request's tag. The request's optional completion handler then receives
 * the session, or null with the error.
 */
package unnamed;

import android.content.Context;

import com.heyzap.http.JsonHttpResponseHandler;
import com.heyzap.internal.Logger;
import com.heyzap.mediation.request.MediationFetcher;
import com.heyzap.mediation.request.MediationRequest;
import com.heyzap.mediation.session.Session;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MediationFetchResponseHandler extends JsonHttpResponseHandler {
   final MediationFetcher fetcher;
   final Context context;
   final MediationRequest request;

   public MediationFetchResponseHandler(MediationFetcher fetcher, Context context, MediationRequest request) {
      this.fetcher = fetcher;
      this.context = context;
      this.request = request;
   }

   @Override
   public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      Session session;
      Exception error;

      try {
         try {
            // Only Exception subclasses are caught here, so the outer catch sees Errors alone;
            // those notify the completion handler with two nulls and are then rethrown.
            session = this.fetcher.handleFetchResponse(this.context, this.request, response);
            error = null;
         } catch (Exception e) {
            error = e;
            session = null;
            Logger.trace(e);
         }
      } catch (Throwable t) {
         if(this.request.getCompletionHandler() != null) {
            this.request.getCompletionHandler().onComplete(null, null);
         }
         throw t;
      }

      if(error == null) {
         if(this.request.getCompletionHandler() != null) {
            this.request.getCompletionHandler().onComplete(session, null);
         }
         return;
      }

      // The error is logged and reported to the status listener before the completion handler
      // runs.
      Logger.format("(MEDIATOR) Error: %s", new Object[]{error.getMessage()});
      this.fetcher.getManager().getOnStatusListener(this.request.getAdUnit()).onFailedToFetch(this.request.getTag());
      if(this.request.getCompletionHandler() != null) {
         this.request.getCompletionHandler().onComplete(null, error);
      }
   }

   @Override
   public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
      this.reportFailure(error);
   }

   @Override
   public final void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
      this.reportFailure(error);
   }

   @Override
   public final void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
      this.reportFailure(error);
   }

   /**
    * Shared by the three failure overloads, which differ only in the body type; status code,
    * headers and body are not used.
    */
   private void reportFailure(Throwable error) {
      Logger.format("(MEDIATOR) -> HTTP Failure: %s", new Object[]{error});
      this.fetcher.getManager().getOnStatusListener(this.request.getAdUnit()).onFailedToFetch(this.request.getTag());
      if(this.request.getCompletionHandler() != null) {
         this.request.getCompletionHandler().onComplete(null, error);
      }

   }
}
