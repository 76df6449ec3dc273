package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import torratra.petwars.Receiver;

/**
 * The player's money and preferences, the platform, and the calls out to the services. Reached as
 * GameContext.platform2.
 */
public class GameController {
   public static GameController instance;
   public static int platform = 0;
   public static boolean showOnStart;
   public GameContext gameState;
   public Activity activity;
   public Context context;
   public String appName = "PetWars";
   public GameHelper gameHelper = new GameHelper(this);
   AmazonGameService amazonService;
   InterstitialAd interstitial;
   AdRequest adRequest;
   public String session = "";

   // Money and counters
   public int coins;
   public int energin;
   public int gems;
   public int score;
   public int freeCoins;
   public String energinText = "0";

   // Sale multipliers
   public float coinSale = 1f;
   public float energinSale = 1f;
   public float comboSale = 1f;
   public float gemSale = 1f;

   // Flags
   public boolean free;
   public boolean adShown;
   public boolean upgraded;
   public boolean ready;
   public boolean largeScreen;
   public boolean purchaseInProgress;
   public int facebookState;
   public int twitterState;

   public GameController(GameContext game) {
      // Static entry points such as unlockAchievement and trackEvent's callers reach the
      // controller made last through instance, so none may be used before a controller exists.
      instance = this;
      gameState = game;
      // Battle lays out a 480x320 screen as it is, larger ones by the scale factors.
      largeScreen = game.scaleY > 1;
      activity = AppContext.activity;
      context = activity;
   }

   public static boolean isPlatform(int p) {
      return platform == p;
   }

   // Setters
   public void setCoinCount(int value) {
      coins = value;
   }

   /** The count and the text the battle screen shows of it. */
   public void setEnerginCount(int value) {
      energin = value;
      energinText = String.valueOf(value);
   }

   // Preferences: the activity's own file, the one MissionsView.saveProgress writes
   private SharedPreferences prefs() {
      return activity.getPreferences(Context.MODE_PRIVATE);
   }

   public int getPrefInt(String key, int def) {
      return prefs().getInt(key, def);
   }

   public boolean getPrefBoolean(String key, boolean def) {
      return prefs().getBoolean(key, def);
   }

   public String getPrefString(String key, String def) {
      return prefs().getString(key, def);
   }

   public void setPrefString(String key, String value) {
      prefs().edit().putString(key, value).commit();
   }

   public void savePreference(String key, int value) {
      prefs().edit().putInt(key, value).commit();
   }

   public void savePreference(String key, boolean value) {
      prefs().edit().putBoolean(key, value).commit();
   }

   // Lifecycle
   public void onStart() {
      // platform 2 has Amazon's game service, the others Google Play games
      if (isPlatform(2)) {
         // Only one Amazon service is made across starts; later starts reuse the initialized one.
         if (amazonService == null) {
            amazonService = new AmazonGameService(gameState);
            amazonService.initialize();
         }
      } else {
         gameHelper.onStart();
      }
      // The ad and its request are made on the first start only; until then showInterstitial does
      // nothing.
      if (interstitial == null) {
         adRequest = new AdRequest.Builder().addTestDevice(EmulatorConstants.EMULATOR_DEVICE_ID).build();
         interstitial = new InterstitialAd(activity);
         interstitial.loadAd(adRequest);
      }
   }

   public void onStop() {
      // Called on every platform; on platform 2 GameHelper.onStart never ran, and
      // GameHelper.onStop skips the disconnect when it has no client.
      gameHelper.onStop();
   }

   // Bonus, alarms and dialogs
   /** Broadcasts torratra.petwars.<action> to Receiver after delay ms (and every delay ms after). */
   public void scheduleAlarm(int delay, String action, boolean repeat) {
      Intent intent = new Intent(activity, Receiver.class).setAction("torratra.petwars." + action);
      // The PendingIntent is matched by target and action, so each action gets its own alarm, and
      // scheduling an action again replaces its earlier alarm instead of adding one.
      PendingIntent pending = PendingIntent.getBroadcast(activity, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
      // delay is in ms and an int, so at most about 24.8 days; 3600000 fires one hour from now.
      long at = System.currentTimeMillis() + delay;
      // A repeating alarm uses delay both as the first wait and as the interval.
      if (repeat)
         alarms.setRepeating(AlarmManager.RTC_WAKEUP, at, delay, pending);
      else
         alarms.set(AlarmManager.RTC_WAKEUP, at, pending);
   }

   /** The bonus just paid: kept for Receiver's reminder text, and shown with the wait for the next. */
   public void showFreeCoinsAlert() {
      // Written before the dialog shows so Receiver reads this bonus, not the previous one.
      activity.getSharedPreferences("FreeCoins", Context.MODE_PRIVATE).edit()
            .putInt("FreeCoins", freeCoins).commit();
      gameState.messageDialog.showWithType(1, "Free Coins", null);
   }

   public void showMessageDialog(String title, String message) {
      gameState.messageDialog.show(title, message);
   }

   // Calls out to the services
   // The game's events go with their "key=value" parameters to Flurry and to the app's event
   // tracker (SdkLauncher).
   public void logEvent(String name, String param1, String param2) {
      trackEvent(name, param1, param2);
   }

   public void logParamEvent(String name, String param) {
      trackEvent(name, param);
   }

   public static void trackEvent(String name, String... params) {
      // LinkedHashMap keeps the parameters in the order given; a repeated key keeps its first
      // place and takes the later value.
      Map<String, String> map = new LinkedHashMap<String, String>();
      for (String p : params) {
         int i = p.indexOf('=');
         // The split is at the first '=': "score=12" gives score→12, "a=b=c" gives a→"b=c", and
         // "tag" with no '=' gives tag→"".
         map.put(i < 0 ? p : p.substring(0, i), i < 0 ? "" : p.substring(i + 1));
      }
      FlurryAgent.logEvent(name, map);
      // Flurry always gets the event; the tracker gets it only once it exists.
      if (Tracker.instance != null) {
         TrackerEvent event = new TrackerEvent(name, false);
         event.parameters = map;
         Tracker.instance.fireEvent(event);
      }
   }

   public void trackEventWithValue(String name, String value) {
      trackEvent(name, "value=" + value);
   }

   // Every caller passes an event name and its "key=value" parameters: both log an event.
   public void shareMessage(String name, String param1, String param2) {
      trackEvent(name, param1, param2);
   }

   public void shareWithImage(String name, String param1, String param2, String param3) {
      trackEvent(name, param1, param2, param3);
   }

   /** Progress in percent; 100 unlocks. */
   public void postAchievement(String id, int value) {
      if (isPlatform(2)) {
         if (amazonService != null) {
            amazonService.postAchievement(id, value);
         }
      } else if (value >= 100) {
         gameHelper.unlockAchievement(id);
      }
   }

   public static void unlockAchievement(String id) {
      instance.postAchievement(id, 100);
   }

   public void showAchievements() {
      if (isPlatform(2)) {
         if (amazonService != null) {
            amazonService.showAchievements();
         }
      } else {
         gameHelper.showAchievements();
      }
   }

   /** Posts the wave reached, then shows the leaderboards. */
   public void showLeaderboard() {
      if (isPlatform(2)) {
         if (amazonService != null) {
            // The wave reached is posted as the score before the boards open; nothing happens on
            // platform 2 before onStart.
            amazonService.postScore(LEADERBOARD_ID, gameState.game.stage);
            amazonService.showLeaderboards();
         }
      } else {
         gameHelper.submitScore(LEADERBOARD_ID, gameState.game.stage);
         gameHelper.showLeaderboards();
      }
   }

   static final String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";

   public void showInterstitial() {
      if (interstitial == null) {
         return;
      }
      activity.runOnUiThread(new Runnable() {
         public void run() {
            // The next ad is requested right after each show, reusing the same request.
            interstitial.show();
            interstitial.loadAd(adRequest);
         }
      });
   }

   /** The share sets facebookState/twitterState: 1 posted, -1 not; the game pays once for 1. */
   public void postFacebook() {
      // The text is built on the calling thread, so it holds the wave at the moment of the call.
      final String text = shareText();
      activity.runOnUiThread(new Runnable() {
         public void run() {
            new ShareDialog(activity).show(text, new ShareDialog.Callback() {
               public void onSuccess() {
                  facebookState = 1;
               }

               public void onCancel() {
                  facebookState = -1;
               }
            });
         }
      });
   }

   public void postTwitter() {
      final String text = shareText();
      activity.runOnUiThread(new Runnable() {
         public void run() {
            new TweetComposer(activity).show(text, new TweetComposer.Callback() {
               public void onSuccess() {
                  twitterState = 1;
               }

               public void onCancel() {
                  twitterState = -1;
               }
            });
         }
      });
   }

   private String shareText() {
      return "I reached wave " + gameState.game.stage + " in Pet Wars!";
   }
}
