/*
 * On a successful JSON reply, posts a long toast with the stored major and minor numbers to the
 * owner's activity.
 */
package unnamed;

import com.heyzap.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class VersionToastHandler extends JsonHttpResponseHandler {
   final ToastHelper owner;
   final int major;
   final int minor;

   VersionToastHandler(ToastHelper owner, int major, int minor) {
      this.owner = owner;
      this.major = major;
      this.minor = minor;
   }

   @Override
   public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      // The reply body is not read; nothing is shown when the owner is disabled or has no
      // activity.
      if(this.owner.enabled && this.owner.activity != null) {
         this.owner.activity.runOnUiThread(new VersionToastRunnable(this));
      }
   }
}
