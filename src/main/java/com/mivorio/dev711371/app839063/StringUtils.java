package com.mivorio.dev711371.app839063;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Equal when both are null or a equals b.
     */
    static boolean equalsNullSafe(Object a, Object b) {
        // This uses a's equals, so a decides what counts as equal.
        return a == null ? b == null : a.equals(b);
    }
}
