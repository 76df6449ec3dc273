package torratra.petwars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.apptentive.android.sdk.Apptentive;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.util.Properties;

import unnamed.TrackerConfig;
import unnamed.SdkLauncher;
import unnamed.PostRunnable;
import unnamed.MidletStartThread;
import unnamed.BackPressTask;
import unnamed.ExitYesListener;
import unnamed.ExitNoListener;
import unnamed.MidletHost;
import unnamed.UiThreadRunner;
import unnamed.AppContext;
import unnamed.MidletUtil;
import unnamed.GameController;

public class PetWarsActivity extends Activity implements UiThreadRunner{
	public static PetWarsActivity instance;

	private Object lock = new Object();

	String appName = "Pet Wars";

	// handler for posting to the UI thread
	private Handler handler;
	// handle to the UI thread
	private Thread uiThread;
	// boolean indicating the MIDlet was already started
	
	boolean midletStarted = false;
	// the MIDlet
	private AppContext midlet;
	// the MIDlet host
	private MidletHost gameHost;
	// the splash view
	private View splashView;
	// options menu object
	private Menu optionsMenu;

	public static void setMidlet(PetWarsActivity instance, AppContext midlet) {
		instance.midlet = midlet;
	}

	public static AppContext getMidlet(PetWarsActivity instance) {
		return instance.midlet;
	}

	public static View getSplashView(PetWarsActivity instance) {
		return instance.splashView;
	}
	/**
	 * The static instance always points at the most recently constructed activity.
	 */
	public PetWarsActivity(){
		instance = this;
	}

	public static Object getLock(PetWarsActivity instance) {
		return instance.lock;
	}

	// AppContext.instance is this activity; the sound code asks it for its Context.
	public Context getContext() {
		return this;
	}

	@Override
	public final void postAndWait(Runnable r) {
		// runs the runnable on the UI thread and blocks the caller until it is done
		if (Thread.currentThread() != uiThread) {
			// create a posted runnable
			final PostRunnable postRun = new PostRunnable(this, r);
			// stall the calling thread until the runnable returns
			synchronized (lock) {
				// post the runnable to to the main thread loop.
				handler.post(postRun);
				try {
					// The post happens while lock is held, so a notify on lock from the UI thread
					// can only run once wait has released the monitor.
					lock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the posted runnable may still be
					// pending.
					e.printStackTrace();
				}
			}
		} else {
			// just run it immediately if we're already on the UI thread
			r.run();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {    	
	
		// Window features must be requested before any content view is set, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		super.onCreate(savedInstanceState);
		// The Handler is created here on the UI thread, so it binds to that thread's looper and
		// posts run there.
		handler = new Handler();
		// get the UI thread handle
		uiThread = Thread.currentThread();
		// show the splash view until the MIDlet is up
		splashView = getLayoutInflater().inflate(R.layout.splash, null, false);
		setContentView(splashView);

		TrackerConfig config = new TrackerConfig();

		SdkLauncher.launch(getApplication(),"YOUR_ACCOUNT_NAME","YOUR_SDK_SECRET",
				config);
	}


	public static AppContext createMidlet(PetWarsActivity instance) {
		return instance.createMidlet();
	}

	private AppContext createMidlet() {
		// read the MIDlet configuration
		Properties properties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/jad.properties")) {
			properties.load(in);
		} catch (Exception e) {
			throw new RuntimeException("error loading jad.properties", e);
		}
		String midletClass = properties.getProperty("midlet");
		MidletUtil.checkMidletName(midletClass);

		// get our context classloader so we can load
		// our MIDlet using the application classloader
		ClassLoader classLoader = getClassLoader();
		
		// Set values specific to this context for static access. 
		AppContext.activity = this;
		// These statics are set before the MIDlet is instantiated, so its constructor can already
		// read them.
		AppContext.instance = this;
		AppContext.properties = properties;
		
		AppContext.rootLayout = new RelativeLayout(this);
		

		MidletHost.windowManager = this.getWindowManager();
		
		// Create the MIDlet from its class name in the "pw" package.
		AppContext midlet = null;
		try {
			
			// The configured name is resolved inside the "pw" package, so midlet=PWMIDlet loads
			// pw.PWMIDlet. Any load or instantiation failure is rethrown and stops the activity.
			midlet = (AppContext) Class.forName("pw." + midletClass, true, classLoader).newInstance();
			
		} catch (Exception e) {
			throw new RuntimeException("unable to load class " + midletClass, e);
		}
		// create the host for this Midlet.
		// Stores the menu item that we use. 
		gameHost = new MidletHost(midlet, optionsMenu);
		// clear the options menu handle.
		optionsMenu = null;
		return midlet;
	}

	@Override
	public void onDestroy() {
		try {
			// if active end it now
			if (midlet != null) {

				midlet.destroy(true);
				midlet = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {
			// announce pause to MIDlet
			if (midlet != null) {
				midlet.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed pause is rethrown, so it is never silently ignored.
			throw new RuntimeException("unable to freeze app", e);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// test to see if we're in the middle of starting
		// the MIDlet, or Android is resuming the Activity
		// as a result of navigating Activities
		// or if the phone is coming out of sleep mode.
		// The former get handled here, the later by the
		// Midlet resume command
		if (!midletStarted || midlet != null) {
			// midletStarted is set before the thread starts, so another onResume while midlet is
			// still null does not start a second thread.
			if (midlet == null) {
				// launch the StartMIDlet thread to trigger
				// the running of the various MIDlet callbacks
				midletStarted = true;
				new MidletStartThread(this).start();
			} else {
				// if the MIDlet is active and is already  
				// started, merely announce it is resuming
				try {
					midlet.resume();
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("couldn't start MIDlet");
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// announce start to MIDlet
			if (midlet != null) {
				midlet.start();
			}else{
				// With no MIDlet yet, this flag records that a start was requested.
				GameController.showOnStart = true;
			}
			Apptentive.onStart(this);
			
			// The Flurry key used depends on the platform check.
			if (GameController.isPlatform(2)){
				FlurryAgent.init(this, "YOUR_FLURRY_API_KEY_PLATFORM_2");
				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY_PLATFORM_2");
			}
			else{
				FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (midlet != null) {
				midlet.stop();
			}

			Apptentive.onStop(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// If there is a MIDlet present, then configure it to
		// use the menu. Otherwise, store the handle for when
		// one becomes available.
		if (midlet != null) {
			MidletHost.setOptionsMenu(menu);
		} else {
			optionsMenu = menu;
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Specifically handles the case where
		// back is pressed and the MIDLET is expecting
		// the back button rather than the option button.
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is handed to a task on the UI thread, and this method then returns false for
			// it.
			BackPressTask task = new BackPressTask(this);
			runOnUiThread(task);


		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets first chance at back, and default handling runs only if it does not take
		// it.
		if (!Chartboost.onBackPressed()) super.onBackPressed();
	}
	public final void showExitDialog() {
		AlertDialog.Builder exitAlert;
		exitAlert = new AlertDialog.Builder(this);
		exitAlert
		.setMessage(AppContext.exitMessage)
		.setCancelable(false)
		.setInverseBackgroundForced(true)
		.setPositiveButton(AppContext.exitYesLabel, new ExitYesListener(this))
		.setNegativeButton(AppContext.exitNoLabel, new ExitNoListener(this));

		AlertDialog alert = exitAlert.create();
		if (AppContext.hasCustomTitle()) {
			alert.setTitle(appName);
		} else {
			alert.setTitle("Exit " + appName + "?");
		}
		// show icon on wider screens
		if (splashView.getWidth() >= 640) {
			alert.setIcon(R.drawable.exit_icon);
		}
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The superclass sees the result only when the MIDlet returns true.
			if (midlet.handleActivityResult(requestCode, resultCode, data)){
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
