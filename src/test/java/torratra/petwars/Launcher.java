package torratra.petwars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app with Robolectric as the host (not a test; run it by name, see README.md).
 * -Dsteps="tap:X,Y drag:X1,Y1:X2,Y2 key:BACK wait:MS ..." is handed to the window one step at a
 * time; after each step the host runs for -Dsettle ms (default 1000) and writes a PNG of the
 * screen to -Dout (default target/). -Dqualifiers sets the device (default w800dp-h480dp-land).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	static Throwable threadFailure;

	@Test
	public void run() throws Exception {
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w800dp-h480dp-land"));
		// Failures on game threads are recorded so report can say why the MIDlet was not created.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			threadFailure = e;
			System.err.println("thread " + t.getName() + " ended: " + e);
			e.printStackTrace();
		});
		// the host's part: its media player decodes the game's sound files, as a device's does. The
		// shadow restarts a looping track by scheduling its next event twice (doStart and its
		// handler), doubling the messages each loop until they flood the main looper: the track
		// is given an hour, longer than a session, so that it never loops here
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		long settle = Long.parseLong(System.getProperty("settle", "1000"));
		File out = new File(System.getProperty("out", "target"));
		out.mkdirs();

		ActivityController<PetWarsActivity> controller = Robolectric.buildActivity(PetWarsActivity.class).create();
		PetWarsActivity activity = controller.get();
		// Must be set before any drawing: runFor and shot draw this activity's window.
		shown = activity;
		// the window is not on screen before resume: lay it out at the screen's size to draw it
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics m = activity.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, m.widthPixels, m.heightPixels);
		shot(new File(out, "step-00-splash.png"));
		// Runs the full lifecycle, up to top resumed activity, as on a device.
		controller.start().postCreate(null).resume().postResume().visible().topActivityResumed(true);
		// the start thread creates the MIDlet and starts it: let it finish
		runFor(settle);
		// Waits up to 600 rounds of runFor(50) for the start thread to end.
		for (int i = 0; i < 600 && startThreadAlive(); i++) {
			runFor(50);
		}
		report(activity);
		shot(new File(out, "step-01-start.png"));

		// With no steps given, split yields one blank entry, which the loop skips.
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		int n = 2;
		for (String step : steps) {
			if (step.isEmpty()) continue;
			// A step without a colon makes indexOf return -1, and substring then throws.
			String kind = step.substring(0, step.indexOf(':'));
			String arg = step.substring(step.indexOf(':') + 1);
			if (kind.equals("tap")) {
				float[] p = point(arg);
				touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
				// a finger rests on the glass for a few frames
				runFor(120);
				touch(activity, MotionEvent.ACTION_UP, p[0], p[1]);
			} else if (kind.equals("drag")) {
				// drag takes X1,Y1:X2,Y2, split on the colon.
				float[] a = point(arg.split(":")[0]), b = point(arg.split(":")[1]);
				touch(activity, MotionEvent.ACTION_DOWN, a[0], a[1]);
				// Ten moves along the straight line, one per frame; the tenth lands on the end
				// point.
				for (int i = 1; i <= 10; i++) {
					touch(activity, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10);
					runFor(16);
				}
				touch(activity, MotionEvent.ACTION_UP, b[0], b[1]);
			} else if (kind.equals("key")) {
				// A number passes through as the key code; a name such as BACK becomes
				// KEYCODE_BACK.
				int code = KeyEvent.keyCodeFromString(arg.matches("\\d+") ? arg : "KEYCODE_" + arg.toUpperCase());
				key(activity, new KeyEvent(KeyEvent.ACTION_DOWN, code));
				key(activity, new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (kind.equals("wait")) {
				runFor(Long.parseLong(arg));
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			runFor(settle);
			// Screenshots are numbered from 02, after the splash and start shots.
			shot(new File(out, String.format("step-%02d-%s.png", n++, kind)));
			if (activity.isFinishing()) {
				System.out.println("the activity has finished");
				break;
			}
		}
	}

	private static boolean startThreadAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("MidletStart") && t.isAlive()) return true;
		}
		return false;
	}

	private static void report(PetWarsActivity activity) {
		if (PetWarsActivity.getMidlet(activity) == null) {
			System.out.println("the MIDlet was not created" + (threadFailure == null ? " yet" : ": " + threadFailure));
		} else {
			System.out.println("MIDlet running: " + PetWarsActivity.getMidlet(activity).getClass().getName());
		}
	}

	private static PetWarsActivity shown;
	private static Bitmap frame;

	/**
	 * Lets the main looper and the game's threads run for ms milliseconds, drawing the window each
	 * frame as a display does (views that animate step in onDraw).
	 */
	private static void runFor(long ms) throws InterruptedException {
		// Runs in 16 ms frames, so ms is rounded up to whole frames: 100 gives 7 frames.
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			draw();
			// The real sleep gives the game's own threads time to run alongside the simulated
			// looper.
			Thread.sleep(16);
		}
		// Runs whatever is due after the last frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float[] point(String xy) {
		String[] s = xy.split(",");
		return new float[] {Float.parseFloat(s[0]), Float.parseFloat(s[1])};
	}

	/** The dialog on top of the activity, if one shows. */
	private static Dialog topDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static int[] offset(View screen, View window) {
		// The dialog window is taken as centred on the screen; this is the offset of its top-left
		// corner.
		return new int[] {(screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2};
	}

	private static long downTime;

	private static void touch(PetWarsActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// All events of one gesture share the down time of its ACTION_DOWN.
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		Dialog d = topDialog();
		if (d != null) {
			int[] o = offset(activity.getWindow().getDecorView(), d.getWindow().getDecorView());
			// Screen coordinates are shifted into the dialog window's own coordinates.
			MotionEvent e = MotionEvent.obtain(downTime, now, action, x - o[0], y - o[1], 0);
			d.dispatchTouchEvent(e);
			e.recycle();
		} else {
			MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
			activity.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void key(PetWarsActivity activity, KeyEvent e) {
		Dialog d = topDialog();
		if (d != null) d.dispatchKeyEvent(e);
		else activity.dispatchKeyEvent(e);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window and any dialog on it into a PNG. */
	private static void shot(File file) throws Exception {
		try (FileOutputStream fo = new FileOutputStream(file)) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		System.out.println("wrote " + file);
	}

	/** Draws the activity's window and any dialog on it into the one frame bitmap, and returns that. */
	private static Bitmap draw() {
		View decor = shown.getWindow().getDecorView();
		// The bitmap is reallocated only when the window size changes. It is at least 1×1, since
		// createBitmap rejects zero sizes.
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
			frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		}
		// Cleared each frame so nothing of the previous frame shows where the window is
		// transparent.
		frame.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(frame);
		decor.draw(canvas);
		Dialog d = topDialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			int[] o = offset(decor, dv);
			// the window manager dims what lies behind a dialog
			if ((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				// dimAmount from 0 to 1 becomes alpha from 0 to 255; for example, 0.6 gives 153.
				canvas.drawColor(Color.argb(Math.round(255 * d.getWindow().getAttributes().dimAmount), 0, 0, 0));
			}
			// The translate comes after the dim, so the dim covers the whole screen and the dialog
			// is drawn at its centred offset.
			canvas.translate(o[0], o[1]);
			dv.draw(canvas);
		}
		return frame;
	}
}
