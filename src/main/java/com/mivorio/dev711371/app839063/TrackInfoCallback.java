package com.mivorio.dev711371.app839063;

/**
 * Receives what a stream's loader learned about its track.
 */
public interface TrackInfoCallback {
    /**
     * Null when nothing is known of the track.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
