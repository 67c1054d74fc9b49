package com.mivorio.dev711371.app839063;

/**
 * What a list needs to know of the audio cache: each track's cache status and the position it was
 * left at.
 */
public interface CacheManager {

    CacheItem.CacheStatus getStatus(String key);

    /**
     * The position in milliseconds the track was left at, or -1 when none is kept.
     */
    int getProgress(String key);

    /**
     * Called with the key of each track whose status changes.
     */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }
}
