package com.mivorio.dev711371.app839063;

/**
 * Where on a screen an ad goes.
 */
public final class AdConfig {

    /**
     * Helpers get the ordinal (CONTENT 0, BOTTOM 1), so keep this order.
     */
    public enum AdPlacementType {
        CONTENT,
        BOTTOM
    }
}
