/*
 * Checks, under Robolectric, what Receiver does with install-referrer and reminder broadcasts, and
 * that OpenUDID_service hands bound clients a stable id. Every broadcast goes through one helper
 * that delivers it and drains the main looper, so the receiver has finished before anything is
 * asserted. The referrer test points the tracking host at a local HTTP server and counts the
 * requests it receives, next to the static lists kept by the two referrer receivers. The reminder
 * test reads back the posted notification and the activity its tap starts. The id test binds two
 * separately built services and compares their answers over raw binder transactions.
 */
package torratra.petwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver;
import com.sun.net.httpserver.HttpServer;
import com.tapstream.sdk.ReferrerReceiver;
import com.torratra.OpenUDID.OpenUDID_service;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer, the reminder notifications and the UDID service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
   /**
    * The one application all tests share: broadcasts, preferences, the notification manager and
    * started activities are all reached through it.
    */
   private final Application app = RuntimeEnvironment.getApplication();

   /**
    * sendBroadcast only queues the delivery; idling the main looper runs Receiver before this
    * returns, so the callers' assertions see its effects.
    */
   private void broadcast(Intent intent) {
      app.sendBroadcast(intent);
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void installReferrerIsStoredPassedOnAndTracked() throws Exception {
      List<String> fetched = new ArrayList<String>();
      // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
      // when the tracking host is built.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // Records the path and query of each request and answers 200 with no body (length -1), so
      // the fetch on the app side completes.
      server.createContext("/", exchange -> {
         fetched.add(exchange.getRequestURI().toString());
         exchange.sendResponseHeaders(200, -1);
         exchange.close();
      });
      server.start();
      // Both lists are static and outlive a single test, so they are cleared to make the counts
      // below start at zero.
      InstallReferrerReceiver.received.clear();
      ReferrerReceiver.received.clear();
      System.setProperty("petwars.trackingHost", "http://127.0.0.1:" + server.getAddress().getPort());
      try {
         // The asserted referrer "tapjoy_x" shows the stored value is URL-decoded (%5F becomes an
         // underscore) and lowercased.
         broadcast(new Intent(app, Receiver.class).setAction("com.android.vending.INSTALL_REFERRER")
               .putExtra("referrer", "TapJoy%5Fx"));
         assertEquals("tapjoy_x", Receiver.getReferrer(app));
         assertEquals(1, InstallReferrerReceiver.received.size());
         assertEquals(1, ReferrerReceiver.received.size());
         assertEquals(1, fetched.size());
         assertTrue(fetched.get(0).startsWith("/TiL86"));

         // without the extra only the Tapstream receiver hears of it
         broadcast(new Intent(app, Receiver.class).setAction("com.android.vending.INSTALL_REFERRER"));
         assertEquals(1, InstallReferrerReceiver.received.size());
         assertEquals(2, ReferrerReceiver.received.size());
         assertEquals(1, fetched.size());

         // the sponsorpay link goes out with its Apple id empty: an Android device has none
         broadcast(new Intent(app, Receiver.class).setAction("com.android.vending.INSTALL_REFERRER")
               .putExtra("referrer", "sponsorpay"));
         assertEquals(2, fetched.size());
         assertTrue(fetched.get(1).startsWith("/q1mlm") && fetched.get(1).endsWith("?IDFA="));
      } finally {
         // Runs even when an assertion fails, so a later test neither inherits the property nor
         // finds the server still running.
         System.clearProperty("petwars.trackingHost");
         server.stop(0);
      }
   }

   @Test
   public void reminderPostsANotificationThatOpensTheGame() throws Exception {
      // The coin amount the notification texts are built from, as the asserted title and text show
      // with 300.
      app.getSharedPreferences("FreeCoins", Context.MODE_PRIVATE).edit().putInt("FreeCoins", 300).commit();
      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

      broadcast(new Intent(app, Receiver.class).setAction("torratra.petwars.notifyday2"));
      // Both reminders are read back under id 0, so the second one is checked in the same slot the
      // first used.
      Notification n = shadowOf(manager).getNotification(0);
      assertNotNull(n);
      assertEquals("Bonus 300 Coins Ready!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
      assertEquals("Tap to claim your 300 coins now.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      assertTrue(n.tickerText.toString().startsWith("Your Pet Wars Free Bonus 300 Coins Are Ready!"));
      assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
      assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
      // Receiver keeps the last reminder action it handled, which is why the value changes after
      // the second broadcast.
      assertEquals("torratra.petwars.notifyday2", Receiver.getNotifyAction(app));

      broadcast(new Intent(app, Receiver.class).setAction("torratra.petwars.notifyday14"));
      n = shadowOf(manager).getNotification(0);
      assertEquals("Pet Wars 300 Coins Ready!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
      assertEquals("torratra.petwars.notifyday14", Receiver.getNotifyAction(app));

      // tapping it opens the game
      n.contentIntent.send();
      // send() only queues the activity start; the looper is idled before the started activity is
      // read.
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(PetWarsActivity.class.getName(), started.getComponent().getClassName());
   }

   @Test
   public void boundClientGetsTheSameIdEachTime() throws Exception {
      // Two services, each created and bound on its own; equal answers show the id does not depend
      // on a single instance.
      String first = askId(Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent()));
      String second = askId(Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent()));
      assertTrue(first.length() > 0);
      assertEquals(first, second);
   }

   /**
    * Sends an empty request with the first user transaction code and reads one string from the
    * reply. The reply is rewound to position 0 before reading, and both parcels are recycled
    * afterwards.
    */
   private static String askId(IBinder binder) throws Exception {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
      reply.setDataPosition(0);
      String id = reply.readString();
      data.recycle();
      reply.recycle();
      return id;
   }
}
