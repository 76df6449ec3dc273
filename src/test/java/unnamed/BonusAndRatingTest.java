/*
 * Drives the daily free-coin bonus, its reminder alarms and the rating prompt through the real
 * activity under Robolectric. The runFor helper advances the main looper in 16 ms steps with short
 * real sleeps, and launch builds the activity and waits for its MIDlet's game. Once the game
 * exists, launch pauses the activity so that only the test moves it. The bonus test backdates the
 * bonus, reschedules, and then checks the coins paid, the saved preference and six Receiver
 * alarms. The rating test replays app starts on a plain activity and edits the "apprater"
 * preferences between them to meet or miss the prompt's launch-count and elapsed-time conditions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import pw.DialogCustom;
import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;
import torratra.petwars.Receiver;

/**
 * Runs against an 800×480 dp landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BonusAndRatingTest {
	/**
	 * Milliseconds in an hour and in a day, used for the bonus age and the expected alarm delays.
	 */
	static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;

	/**
	 * Each step advances the main looper's clock by 16 ms and runs what falls due, then sleeps 5
	 * ms of real time so the game's other threads can progress.
	 */
	public static void runFor(int frames) throws InterruptedException {
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	/** Starts the app as its users do and returns the game once the MIDlet has made it. */
	public static GameContext launch(ActivityController<PetWarsActivity> c) throws InterruptedException {
		// The full lifecycle up to visible is what makes the activity create the MIDlet, as on a
		// normal start.
		c.create().start().resume().visible();
		// Polls for up to 180 s of wall-clock time, because the MIDlet and its game may still be
		// null just after the activity starts.
		for (long end = System.currentTimeMillis() + 180000; System.currentTimeMillis() < end;) {
			PWMIDlet midlet = (PWMIDlet) PetWarsActivity.getMidlet(c.get());
			if (midlet != null && midlet.game != null) {
				// the loop is paused so that only the test moves the game
				c.pause();
				// Ten more steps let work already posted to the UI run before the game is handed
				// back.
				runFor(10);
				return midlet.game;
			}
			runFor(1);
		}
		throw new AssertionError("the game did not start");
	}

	/** Shows the bonus dialog's OK button and presses it: the dialog leaves the screen. */
	private static void pressOk(DialogCustom dialog) throws InterruptedException {
		// The button is added over later frames, so up to 100 steps are run until it exists and
		// has a parent.
		for (int i = 0; i < 100 && (dialog.button == null || dialog.button.getParent() == null); i++) {
			runFor(1);
		}
		// Checking the attachment first keeps the null checks after the click from passing on a
		// dialog that never showed.
		assertSame(AppContext.getRootLayout(), dialog.getParent());
		dialog.button.performClick();
		runFor(2);
		assertNull(dialog.getParent());
		assertNull(dialog.button.getParent());
	}

	@Test
	public void bonusTwelveHoursBackIsPaidShownAndRemindersScheduled() throws Exception {
		ActivityController<PetWarsActivity> c = Robolectric.buildActivity(PetWarsActivity.class);
		GameContext game = launch(c);
		// a first start has no bonus time yet: its bonus was paid and shown
		pressOk(game.messageDialog);

		// 12 hours and one minute back, just past 12 hours, so the scheduling call below is
		// expected to pay a bonus.
		game.bonusStartTime = System.currentTimeMillis() - 12 * HOUR - 60000;
		game.saveGame(3);
		int coins = game.platform2.coins;
		long before = System.currentTimeMillis();
		Thread.sleep(2);
		game.game.scheduleNotifications();
		runFor(2);

		int bonus = game.platform2.freeCoins;
		// The paid amount is read from freeCoins; the coins must rise by exactly that amount, and
		// the same amount must be stored in the "FreeCoins" preferences.
		assertTrue(bonus >= 100);
		assertEquals(coins + bonus, game.platform2.coins);
		assertTrue(game.bonusStartTime >= before);
		assertEquals(bonus, c.get().getSharedPreferences("FreeCoins", Context.MODE_PRIVATE).getInt("FreeCoins", -1));
		pressOk(game.messageDialog);

		AlarmManager alarms = (AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE);
		Map<String, ScheduledAlarm> byAction = new HashMap<>();
		// Each alarm's PendingIntent is opened to its saved intent; every one must target
		// Receiver. They are keyed by action, so the order they were scheduled in does not matter.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(a.operation).getSavedIntent();
			assertEquals(Receiver.class.getName(), intent.getComponent().getClassName());
			byAction.put(intent.getAction(), a);
		}
		String[] actions = {"notify", "notify24hour", "notifyday2", "notifyday4", "notifyday7", "notifyday14"};
		long[] delays = {12 * HOUR, DAY, 2 * DAY, 4 * DAY, 7 * DAY, 14 * DAY};
		for (int i = 0; i < actions.length; i++) {
			ScheduledAlarm a = byAction.get("torratra.petwars." + actions[i]);
			assertNotNull(actions[i], a);
			// For example, notifyday2 must fire no earlier than before + 2 × 86,400,000 ms.
			assertTrue(actions[i], a.triggerAtTime >= before + delays[i]);
			// Only the first, "notify", repeats, every 12 hours; the other five have interval 0.
			assertEquals(actions[i], i == 0 ? 12 * HOUR : 0, a.interval);
		}
		RunningGame.end(c);
	}

	/**
	 * Depth-first search of the view tree for a Button whose text matches exactly; returns the
	 * first match, or null.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** One start of the app as far as the rating prompt goes; returns the prompt if it showed. */
	private static Dialog start(Activity a, boolean force) {
		// Cleared so that getLatestDialog can only return a dialog shown by this start.
		ShadowDialog.reset();
		a.runOnUiThread(new RateDialogTask(a, force, 300));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was created but is not showing counts as no prompt.
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void ratingPromptAfterFiveLaunchesOverThreeDays() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = a.getSharedPreferences("apprater", 0);
		// Each of the first four starts shows nothing while the launch count stays below five.
		for (int i = 0; i < 4; i++) assertNull(start(a, false));
		// the first launch was three days ago
		long first = prefs.getLong("date_firstlaunch", 0);
		assertTrue(first > 0);
		// Moving the first launch three days back meets the time condition, so the fifth start
		// shows the prompt and the count reads 5.
		prefs.edit().putLong("date_firstlaunch", first - 3 * DAY).commit();

		Dialog d = start(a, false);
		assertNotNull(d);
		assertEquals(5, prefs.getLong("launch_count", 0));
		// "Remind me later" saves nothing: the next start asks again
		button(d.getWindow().getDecorView(), "Remind me later").performClick();
		assertFalse(d.isShowing());
		d = start(a, false);
		assertNotNull(d);
		// "No, thanks" waits 30 days
		long now = System.currentTimeMillis();
		button(d.getWindow().getDecorView(), "No, thanks").performClick();
		assertFalse(d.isShowing());
		// Declining moves date_firstlaunch 30 days ahead, so the next unforced start, checked
		// below, shows nothing.
		assertTrue(prefs.getLong("date_firstlaunch", 0) >= now + 30 * DAY);
		assertNull(start(a, false));
		// "Rate Pet Wars" opens the store page and waits 14 days
		d = start(a, true);
		now = System.currentTimeMillis();
		button(d.getWindow().getDecorView(), "Rate Pet Wars").performClick();
		assertFalse(d.isShowing());
		long next = prefs.getLong("date_firstlaunch", 0);
		// Rating sets the next ask between 14 and 15 days from the click.
		assertTrue(next >= now + 14 * DAY && next < now + 15 * DAY);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=example.app", store.getDataString());
	}
}
