package com.mivorio.dev711371.app839063;

/**
 * What a track's tags tell of it, as a stream's loader reports it.
 */
public class TrackInfo {
    /**
     * These fields stay null until the loader fills them.
     */
    public String artist;
    public String album;
    public String year;
}
