package scratchbilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchBindTest {
	@Test
	public void binds() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final BillingHelper h = new BillingHelper(a, "k");
		final BillingResult[] r = new BillingResult[1];
		Thread t = new Thread(() -> {
			h.serviceConnection = new BillingServiceConnection(h, res -> r[0] = res);
			boolean ok = h.context.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), h.serviceConnection, Context.BIND_AUTO_CREATE);
			System.out.println("bind returned " + ok);
		});
		t.start(); t.join();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("result " + r[0]);
		assertTrue(h.setupDone);
	}
}
