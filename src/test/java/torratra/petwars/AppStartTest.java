/*
 * Robolectric tests of PetWarsActivity's start and exit. The first test checks that the splash
 * view shows first and that the "MidletStart" thread swaps in AppContext.rootLayout and creates
 * the MIDlet with its game. It also checks that pausing locks input and that destroying the
 * activity clears GameLoop.instance. The second test checks that Back shows a dialog: its negative
 * button keeps the activity open and its positive button finishes it.
 */
package torratra.petwars;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pw.PWMIDlet;
import unnamed.AppContext;
import unnamed.GameLoop;
import unnamed.InputQueue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private static View content(PetWarsActivity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsSplashThenCreatesTheMidlet() throws Exception {
		ActivityController<PetWarsActivity> c = Robolectric.buildActivity(PetWarsActivity.class).create();
		PetWarsActivity a = c.get();
		assertSame(PetWarsActivity.getSplashView(a), content(a));

		// The threads alive before start are recorded so that only a "MidletStart" thread created
		// by this start is waited on.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		c.start().resume().visible();
		// the start thread creates the MIDlet, hands the UI thread the layout swap and starts it
		Thread start = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("MidletStart") && !before.contains(t)) start = t;
		}
		// The main looper is idled while that thread lives, because the thread hands layout work
		// to the UI thread; the wait gives up after about 30 seconds (3000 rounds of 10 ms).
		for (int i = 0; i < 3000 && start != null && start.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertSame(AppContext.rootLayout, content(a));
		PWMIDlet midlet = (PWMIDlet) PetWarsActivity.getMidlet(a);
		assertSame(midlet, AppContext.app);
		assertNotNull(midlet.game);
		// Waits for the game to enable input before pausing, so the assertion below tests the
		// pause and not a queue that was never enabled.
		for (int i = 0; i < 3000 && !InputQueue.isEnabled(); i++) {
			Thread.sleep(10);
		}
		// pausing the activity pauses the game: its input is locked at once
		c.pause();
		InputQueue.pushEvent((byte) 0, 10, 10, (byte) 1, 0L);
		assertFalse(InputQueue.poll());
		// destroying it ends the game loop (and its threads do not run on into the other tests)
		c.stop().destroy();
		for (int i = 0; i < 500 && GameLoop.instance != null; i++) {
			Thread.sleep(10);
		}
		assertSame(null, GameLoop.instance);
	}

	/**
	 * Sends a full Back press (down, then up) and idles the main looper so the dialog gets shown.
	 * It asserts that the latest alert dialog is showing, then returns it.
	 */
	private static AlertDialog pressBack(PetWarsActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void backAsksBeforeExit() {
		PetWarsActivity a = Robolectric.buildActivity(PetWarsActivity.class).create().start().get();

		pressBack(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		pressBack(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
