package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torratra.petwars.PetWarsActivity;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	@Test
	public void recordStoreKeepsSavesInPrivateStorage() {
		PetWarsActivity a = Robolectric.buildActivity(PetWarsActivity.class).get();
		byte[] save = {1, 2, 3, 42};
		assertNull(GameLoop.readCachedBytes(7));
		GameLoop.cacheBytes(7, save);
		GameLoop.cacheBytes(7, new byte[] {9, 9});
		assertArrayEquals(new byte[] {9, 9}, GameLoop.readCachedBytes(7));
		assertEquals(2, new File(a.getDir("rms", Context.MODE_PRIVATE), "7").length());
		GameLoop.cacheBytes(7, null);
		assertNull(GameLoop.readCachedBytes(7));
	}

	@Test
	public void openEventWaitsForTheReferrer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().putString("referrer", "utm_source=test").commit();
		Tracker tracker = new Tracker(app, "open-test", "secret", new ConfigListener());
		tracker.start();
		TrackingService.Received open = null;
		for (int i = 0; i < 500 && open == null; i++) {
			Thread.sleep(10);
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
