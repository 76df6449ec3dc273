/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house;

import com.heyzap.house.model.AdModel;

import java.io.Serializable;

/** A cached video; entries sort least recently used first. */
public class CacheEntry implements Comparable<CacheEntry>, Serializable {
    private final AdModel model;
    private int lastUsedTime;

    public CacheEntry(AdModel model, int lastUsedTime) {
        this.model = model;
        this.lastUsedTime = lastUsedTime;
    }

    public AdModel getModel() { return model; }

    public int getLastUsedTime() { return lastUsedTime; }

    @Override
    public int compareTo(CacheEntry other) {
        return lastUsedTime < other.lastUsedTime ? -1 : (lastUsedTime == other.lastUsedTime ? 0 : 1);
    }
}
