/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.impl;

import android.app.Activity;

public abstract class AbstractActivity extends Activity {
    public interface AdActionListener {
        void show();
        void hide();
        void installHeyzap();
        void completed();
        void error();
        void restart();
        void click();
        void clickUrl(String url, String extra);
    }
}
