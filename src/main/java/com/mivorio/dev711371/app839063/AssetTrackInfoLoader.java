/*
 * Reads a track's tags from an asset descriptor as a background step. It then hands the resulting
 * TrackInfo to the callback given at construction.
 */
package com.mivorio.dev711371.app839063;

import android.content.res.AssetFileDescriptor;

/**
 * Reads the tags of a track among the app's assets.
 */
public class AssetTrackInfoLoader extends TrackInfoLoaderTask<AssetFileDescriptor> {

    private final LoadTrackInfoCallback callback;

    public AssetTrackInfoLoader(LoadTrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(final AssetFileDescriptor... files) {
        // Only the first descriptor is used. Its start offset and length limit the retriever to
        // this asset's bytes within the larger file that holds it.
        return readTags(retriever -> retriever.setDataSource(
                files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength()));
    }

    @Override
    protected void onPostExecute(Object info) {
        callback.onTrackInfoLoaded((AudioItem.TrackInfo) info);
    }
}
