package com.mivorio.dev711371.app839063;

/**
 * Receives the stats that a stream's server reports.
 */
public interface StreamStatsCallback {
    /**
     * Called on the main thread; StreamStats.empty() when the server told nothing.
     */
    void onStreamStatsLoaded(StreamStats streamStats);
}
