package com.mivorio.dev711371.app839063;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Looks up what is known of a track in the background.
 */
public abstract class TrackInfoLoaderTask<P> extends AsyncTask<P, Void, Object> {

    /**
     * The tags the retriever found in the track's data.
     */
    static AudioItem.TrackInfo readTags(MediaMetadataRetriever retriever) {
        AudioItem.TrackInfo info = new AudioItem.TrackInfo();
        info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free.
        }
    }
}
