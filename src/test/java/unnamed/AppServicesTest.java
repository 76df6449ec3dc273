/*
 * Checks that Tracker's open event carries the install referrer saved in the "referrer"
 * preferences. The event arrives asynchronously, so the test polls TrackingService.received every
 * 10 ms, up to 500 times. It then checks the event name and its referrer parameter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	@Test
	public void openEventWaitsForTheReferrer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().putString("referrer", "utm_source=test").commit();
		Tracker tracker = new Tracker(app, "open-test", "secret", new TrackerConfig());
		tracker.start();
		TrackingService.Received open = null;
		for (int i = 0; i < 500 && open == null; i++) {
			Thread.sleep(10);
			// The received list is locked while it is scanned, since events can be added to it
			// while the test reads.
			synchronized (TrackingService.received) {
				for (TrackingService.Received r : TrackingService.received) {
					if (r.accountName.equals("open-test")) open = r;
				}
			}
		}
		assertEquals("android-Pet Wars-open", open.eventName);
		assertEquals("utm_source=test", open.parameters.get("android-referrer"));
	}
}
