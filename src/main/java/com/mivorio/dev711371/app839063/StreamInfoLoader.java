package com.mivorio.dev711371.app839063;

/**
 * Loads what a stream's server tells of the stream.
 */
public class StreamInfoLoader {

    /**
     * Receives a stream's stats and the events reported while loading them.
     */
    public interface Listener {
        void onStats(StreamStats stats);

        /**
         * Severities below 0 are errors.
         */
        void onMessage(String event, int severity);
    }
}
