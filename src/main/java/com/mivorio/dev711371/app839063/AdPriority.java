package com.mivorio.dev711371.app839063;

/**
 * Orders the interstitial helpers: a higher priority is asked first.
 */
final class AdPriority {
    static final int NONE = 0;
    /**
     * Sorted descending, so ADMOB helpers are asked before NONE ones.
     */
    static final int ADMOB = 1;
}
