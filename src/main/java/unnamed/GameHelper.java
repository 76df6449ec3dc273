package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

/**
 * The sign-in helper reached as GameController.gameHelper: it signs the player in to Google Play
 * games when the activity starts and holds the games client. A games screen is opened for a result;
 * when the player signs in on it, handleResult connects again. A failed sign-in is kept in failure.
 */
public class GameHelper {
   /** Request code of the games screens. */
   static final int REQUEST_GAMES = 9001;

   final GameController controller;
   GamesClient client;
   boolean signedIn;
   SignInFailureReason failure;

   public GameHelper(GameController controller) {
      this.controller = controller;
   }

   public void onStart() {
      if (client == null) {
         client = new GamesClient(controller.activity);
      }
      // -100 marks a connect that no games screen's result caused; it is only kept in the failure
      // reason.
      connect(-100);
   }

   public void onStop() {
      if (client != null) {
         client.disconnect();
      }
      // Reset so that a result arriving after a restart is acted on again.
      signedIn = false;
   }

   private void connect(int activityResultCode) {
      int code = client.connect();
      signedIn = code == GamesClient.SUCCESS;
      // A successful connect clears any earlier failure.
      failure = signedIn ? null : new SignInFailureReason(code, activityResultCode);
      if (failure != null) {
         Log.w("GameHelper", failure.toString());
      }
   }

   void unlockAchievement(String id) {
      if (client != null) {
         client.unlockAchievement(id);
      }
   }

   void submitScore(String leaderboardId, long score) {
      if (client != null) {
         client.submitScore(leaderboardId, score);
      }
   }

   void showAchievements() {
      if (client != null) {
         showScreen(client.getAchievementsIntent());
      }
   }

   void showLeaderboards() {
      if (client != null) {
         showScreen(client.getAllLeaderboardsIntent());
      }
   }

   /** Opens a screen the games client gave, on the activity's thread. */
   private void showScreen(final Intent screen) {
      final Activity activity = controller.activity;
      activity.runOnUiThread(new Runnable() {
         public void run() {
            activity.startActivityForResult(screen, REQUEST_GAMES);
         }
      });
   }

   public void handleResult(int requestCode, int resultCode) {
      // Results of other requests, results before any client exists and results once signed in are
      // ignored.
      if (requestCode != REQUEST_GAMES || client == null || signedIn) {
         return;
      }
      if (resultCode == Activity.RESULT_OK) {
         // the player signed in on the screen
         connect(resultCode);
      } else if (resultCode != Activity.RESULT_CANCELED) {
         failure = new SignInFailureReason(GamesClient.SIGN_IN_REQUIRED, resultCode);
         Log.w("GameHelper", failure.toString());
      }
   }
}
