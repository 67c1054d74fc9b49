package com.mivorio.dev711371.app839063;

/**
 * How a podcast track that is not in the cache is played: streamed at once, or downloaded first.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
