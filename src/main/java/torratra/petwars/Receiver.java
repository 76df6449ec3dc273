/*
 * Handles two kinds of broadcast. The Play install referrer is URL-decoded, lowercased and saved
 * in the "referrer" preferences, then passed to the SponsorPay and Tapstream receivers; for some
 * referrers one tracking URL is fetched. Any other action may post a coin reminder notification
 * and is saved in the "notify" preferences. getReferrer and getNotifyAction read those saved
 * values back. Every exception inside onReceive is printed and swallowed, so a failing step ends
 * the handling of that broadcast.
 */
package torratra.petwars;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver;
import com.tapstream.sdk.ReferrerReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Receiver extends BroadcastReceiver {

	/**
	 * Returns the decoded, lowercased referrer saved by onReceive, or null if no install-referrer
	 * broadcast has been stored.
	 */
	public static String getReferrer(Context context) {
	    SharedPreferences prefs = context.getSharedPreferences("referrer",Context.MODE_PRIVATE);
	 
	    return prefs.getString("referrer", null);
	}
	
	/**
	 * Returns the action of the last non-referrer broadcast, or null if none has arrived.
	 */
	public static String getNotifyAction(Context context) {
	    SharedPreferences prefs = context.getSharedPreferences("notify",Context.MODE_PRIVATE);
	 
	    return prefs.getString("notify", null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent != null) {
				// A broadcast with no action throws here, and the outer catch ends the handling.
				if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
					
					String referrer = intent.getStringExtra("referrer");
					if (referrer != null) {
						
						// The undecoded value is kept only for the message built below.
						String rawReferrer = referrer;
						try {
							referrer = URLDecoder.decode(referrer, "UTF-8");
						} catch (IllegalArgumentException e) {
							// A malformed escape such as "100%" leaves the referrer as it came.
						}
						// Lowercasing makes the partner checks below ignore case, so
						// "TapJoy_offer" still matches "tapjoy".
						referrer = referrer.toLowerCase();

						String msg = "ReferrerReceiver.onReceive(Context, Intent)\nRaw referrer: " + rawReferrer + "\nReferrer: " + referrer;
						// commit writes before returning, so getReferrer sees the new value once
						// this line finishes.
						context.getSharedPreferences("referrer",Context.MODE_PRIVATE).edit()
							.putString("referrer", referrer).commit();
												
						InstallReferrerReceiver sponsorpayReceiver;
						sponsorpayReceiver = new InstallReferrerReceiver();
						// SponsorPay gets the original intent, so it reads the raw, undecoded
						// extra.
						sponsorpayReceiver.onReceive(context, intent);	
						
						if (referrer != null) {
						    String url = null;
							// "revmob" must match exactly, while the others match as substrings.
							// The first match wins, and at most one URL is fetched. IDFA is Apple's
							// advertising id, which an Android device does not have, so it goes empty.
							if (referrer.equals("revmob")) url = "http://ad.apps.fm/3hBSaGMtkAfaC2oh7Xw1E25P0fJ3AKUj76PUupKcYamNpeW7r6peEzbYEGsTw9wvhjkD6AThZLzawHCFJtdGNQ";
							else if(referrer.contains("tapjoy")) url = "http://ad.apps.fm/TiL86sLaJGcGsAQCAmdFLW5P0fJ3AKUj76PUupKcYamNpeW7r6peEzbYEGsTw9wvA6B9kxngbUX6WEbd4nsYUQ";
							else if(referrer.contains("sponsorpay")) url = "http://ad.apps.fm/q1mlmWXX8jPXiM-r2YyIG25P0fJ3AKUj76PUupKcYamNpeW7r6peEzbYEGsTw9wv2Sdt12D0zVrB_lOmad0hTNBAW28aYabvxh6AeQ1YLF8?IDFA=";
							// A test points the tracking host at this machine with the system property.
							if (url != null) fetchUrl(url.replace("http://ad.apps.fm", System.getProperty("petwars.trackingHost", "http://ad.apps.fm")));
						}
					}
					// Tapstream gets every referrer broadcast, even one with no referrer extra.
					ReferrerReceiver tapstreamReceiver = new ReferrerReceiver();
					tapstreamReceiver.onReceive(context, intent);
						
				}else{

					//get coins from memory
					int freeCoins= context.getSharedPreferences("FreeCoins",Context.MODE_PRIVATE).getInt("FreeCoins", -1);
					// A stored count of -1 (missing) or 0 leaves this empty, giving "Bonus Coins
					// Ready!"; a count of 25 gives "Bonus 25 Coins Ready!".
					String freeCoinsString = "";
					if(freeCoins>0){
					//set text
						freeCoinsString=freeCoins+" ";
					}
					
					// These three actions must match exactly and get the bonus text. Any other
					// action containing "torratra.petwars.notify", such as
					// "torratra.petwars.notifyday3", falls through to the next branch.
					if(intent.getAction().equals("torratra.petwars.notifyday2")|| intent.getAction().equals("torratra.petwars.notify")||intent.getAction().equals("torratra.petwars.notifyday7")){
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
								new Intent(context, PetWarsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						NotificationManager notificationManager =
								(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The channel is created again on every broadcast; creating one whose id
						// already exists keeps the existing "notify" channel.
						notificationManager.createNotificationChannel(new NotificationChannel("notify", "Pet Wars", NotificationManager.IMPORTANCE_DEFAULT));
						//create notification object for notification bar
						Notification notification = new Notification.Builder(context, "notify").setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis())
								.setTicker("Your Pet Wars Free Bonus "+freeCoinsString+"Coins Are Ready! Your bonus increases as you progress through waves of Ferocious Felines.")
								.setContentTitle("Bonus " +freeCoinsString+"Coins Ready!").setContentText("Tap to claim your "+freeCoinsString+"coins now.").setContentIntent(contentIntent).build();
						// Auto-cancel removes the notification once the user taps it.
						notification.flags|= Notification.FLAG_AUTO_CANCEL;
						// The fixed id 0 makes each reminder replace the one before it, here and
						// in the branch below.
						notificationManager.notify(0, notification);
				
					}else if(intent.getAction().contains("torratra.petwars.notify")){
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
								new Intent(context, PetWarsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						NotificationManager notificationManager =
								(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.createNotificationChannel(new NotificationChannel("notify", "Pet Wars", NotificationManager.IMPORTANCE_DEFAULT));
						//create notification object for notification bar
						Notification notification = new Notification.Builder(context, "notify").setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis())
								.setTicker("The Howlings Wizards need your help against the Ferocious Felines!")
								.setContentTitle("Pet Wars " +freeCoinsString+"Coins Ready!").setContentText("Howlings Wizards need your help.").setContentIntent(contentIntent).build();
						notification.flags|= Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(0, notification);
					}	
					// Every non-referrer action is saved, including one that matched neither
					// branch.
					context.getSharedPreferences("notify",Context.MODE_PRIVATE).edit()
					.putString("notify", intent.getAction()).commit();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			e.toString();
		}
	}

	/**
	 * Sends a blocking GET on the calling thread. Only a 200 response has its body read, line by
	 * line. Errors are printed, not thrown.
	 */
	private static void fetchUrl(final String url) {
	    HttpClient client = new DefaultHttpClient();
	    try {
	        StringBuilder builder = new StringBuilder();

	        HttpGet httpGet = new HttpGet(url);
	        HttpResponse response = client.execute(httpGet);
	        StatusLine statusLine = response.getStatusLine();
	        int statusCode = statusLine.getStatusCode();
	        if (statusCode == 200) {
	            HttpEntity entity = response.getEntity();
	            InputStream content = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	            String line;
	            while ((line = reader.readLine()) != null) {
	                builder.append(line);
	            }
	            String body = builder.toString();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // Runs after success or failure, releasing the client's connections even when execute
	        // throws.
	        client.getConnectionManager().shutdown();
	    }
	}
}
