package com.mivorio.dev711371.app839063;

import android.content.Context;

/**
 * One track of the audio cache: whether its downloaded file is kept, its status, its file (a path
 * under the cache folder) and the position it was left at.
 */
public class CacheItem {

    /**
     * AudioService sets PLAYING, STREAMING, PAUSED, STOPPED and ERROR as the player moves; each
     * shows the text of its string resource.
     */
    public enum CacheStatus {
        NONE(R.string.cache_status_none),
        QUEUED(R.string.cache_status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.cache_status_downloaded),
        READY(R.string.cache_status_ready),
        PLAYING(R.string.cache_status_playing),
        STREAMING(R.string.cache_status_streaming),
        PAUSED(R.string.cache_status_paused),
        STOPPED(R.string.cache_status_stopped),
        CANCELLED(R.string.cache_status_cancelled),
        ERROR(R.string.cache_status_error);

        private final int labelId;

        CacheStatus(int labelId) {
            this.labelId = labelId;
        }

        public String getLabel(Context context) {
            return context.getString(labelId);
        }
    }

    public boolean keepFlag;
    public CacheStatus status = CacheStatus.NONE;
    /**
     * Relative to the cache folder; empty until a download is queued.
     */
    public String filePath = "";
    /**
     * -1 means no position is kept, as CacheManager.getProgress reports.
     */
    public int progress = -1;

    /**
     * An item of a track the cache does not hold.
     */
    static CacheItem empty() {
        // A new object each call, so a caller may change it.
        return new CacheItem();
    }
}
