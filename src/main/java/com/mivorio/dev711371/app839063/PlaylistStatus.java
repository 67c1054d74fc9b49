package com.mivorio.dev711371.app839063;

/**
 * What the playlist manager did last; it keeps this in its preferences by name.
 */
public enum PlaylistStatus {
    /**
     * Stored by name, so renaming a constant loses saved values.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
