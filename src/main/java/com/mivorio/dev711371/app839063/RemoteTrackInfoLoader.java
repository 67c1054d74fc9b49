/*
 * Reads a remote track's tags in the background and passes the result to the callback.
 */
package com.mivorio.dev711371.app839063;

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
    protected Object doInBackground(final String... uris) {
        // Only the first address is used, and it is opened with an empty header map.
        return readTags(retriever -> retriever.setDataSource(uris[0], new HashMap<String, String>()));
    }

    @Override
    protected void onPostExecute(Object info) {
        // The cast expects readTags to produce a TrackInfo or null.
        callback.onTrackInfoLoaded((AudioItem.TrackInfo) info);
    }
}
