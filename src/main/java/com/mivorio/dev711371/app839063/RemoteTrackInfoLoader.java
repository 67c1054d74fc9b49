package com.mivorio.dev711371.app839063;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track at an address.
 */
public class RemoteTrackInfoLoader extends TrackInfoLoaderTask<String> {

    private final LoadTrackInfoCallback callback;

    public RemoteTrackInfoLoader(LoadTrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return new AudioItem.TrackInfo();
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(Object info) {
        callback.onTrackInfoLoaded((AudioItem.TrackInfo) info);
    }
}
