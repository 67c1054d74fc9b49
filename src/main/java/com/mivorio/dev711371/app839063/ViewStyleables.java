package com.mivorio.dev711371.app839063;

/**
 * The attributes that the app's own views read.
 */
public final class ViewStyleables {

    public static final class AttrStyleables {
        public static final int[] ScrimInsetsFrameLayout = {R.attr.insetForeground};
        public static final int[] TintableImageView = {R.attr.tint};
    }
}
