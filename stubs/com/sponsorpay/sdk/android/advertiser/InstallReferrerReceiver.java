// Plain stand-in for the SponsorPay SDK's install-referrer receiver, not the real SDK.
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records each broadcast it receives; it sends nothing anywhere. */
public class InstallReferrerReceiver extends BroadcastReceiver {
    /** The broadcasts received, oldest first. */
    public static final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(new Intent(intent));
    }
}
