package com.mivorio.dev711371.app839063;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a track among the app's assets.
 */
public class AssetTrackInfoLoader extends TrackInfoLoaderTask<AssetFileDescriptor> {

    private final LoadTrackInfoCallback callback;

    public AssetTrackInfoLoader(LoadTrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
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
