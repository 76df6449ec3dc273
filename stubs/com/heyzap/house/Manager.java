/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/** House-ad manager: holds the video cache and writes it to the cache folder. */
public class Manager {
    public static Context applicationContext;
    public static Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, CacheEntry> videoCache = new HashMap<String, CacheEntry>();
    public int saves = 0;

    public void saveCache() {
        synchronized (videoCache) {
            saves++;
            if (applicationContext == null) return;
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Utils.getCachePath(applicationContext, "cacheObject")));
                out.writeObject(videoCache);
                out.close();
            } catch (IOException e) {
                Logger.trace(e);
            }
        }
    }
}
