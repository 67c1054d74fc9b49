package com.mivorio.dev711371.app839063;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Looks up what is known of a track in the background.
 */
public abstract class TrackInfoLoaderTask<P> extends AsyncTask<P, Void, Object> {

    /**
     * Points a retriever at the track's data.
     */
    interface Source {
        /**
         * This may throw a RuntimeException when the data can't be opened, and readTags then gives
         * an empty info.
         */
        void setOn(MediaMetadataRetriever retriever);
    }

    /**
     * The tags found in the track's data; none when it can't be read.
     */
    static AudioItem.TrackInfo readTags(Source source) {
        AudioItem.TrackInfo info = new AudioItem.TrackInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            source.setOn(retriever);
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            return info;
        } catch (RuntimeException e) {
            return new AudioItem.TrackInfo();
        } finally {
            // The retriever is released on every path. release() declares IOException, which has
            // to be caught here.
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
    }
}
