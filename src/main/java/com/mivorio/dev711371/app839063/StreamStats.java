package com.mivorio.dev711371.app839063;

/**
 * What a SHOUTcast server tells of its stream: whether it is on the air, its listeners, its bit
 * rate and the name of what it plays.
 */
public class StreamStats {

    /**
     * empty() always hands back this one shared instance.
     */
    private static final StreamStats EMPTY = new StreamStats();

    public int online;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    /**
     * The name starts empty rather than null, so getName() never gives null unless it is set to
     * null.
     */
    String name = "";

    /**
     * The stats of a stream whose server told nothing.
     */
    static StreamStats empty() {
        return EMPTY;
    }

    public String getName() {
        return name;
    }
}
