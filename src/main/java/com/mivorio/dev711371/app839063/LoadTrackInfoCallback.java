/*
 * One callback that receives an AudioItem.TrackInfo once it is loaded.
 */
package com.mivorio.dev711371.app839063;

public interface LoadTrackInfoCallback {
    void onTrackInfoLoaded(AudioItem.TrackInfo trackInfo);
}
