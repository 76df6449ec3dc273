/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.heyzap.house.model.AdModel;

import java.util.concurrent.atomic.AtomicBoolean;

/** Sends an ad click on to the market; a market URL is opened at most once. */
public class ClickHandler {
    public final AtomicBoolean marketIntentLaunched = new AtomicBoolean(false);
    public final AdModel model;

    public ClickHandler(AdModel model) {
        this.model = model;
    }

    public static boolean isMarketUrl(String url) {
        return url != null && (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/"));
    }

    public boolean launchIfMarket(Context context, String url) {
        if (!isMarketUrl(url)) return false;
        launchMarketIntent(context, url);
        return true;
    }

    public void launchMarketIntent(Context context, String url) {
        if (marketIntentLaunched.getAndSet(true)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void gotoMarket(Context context, String url) {
        if (url != null) launchMarketIntent(context, url);
    }
}
