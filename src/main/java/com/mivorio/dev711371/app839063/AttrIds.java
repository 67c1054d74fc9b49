package com.mivorio.dev711371.app839063;

/**
 * The attributes of AspectRatioImageView, in their index order.
 */
public final class AttrIds {

    public static final class Styleable {
        public static final int[] AspectRatioImageView = {
                R.attr.aspectMatch, R.attr.heightRatio, R.attr.ratioParent, R.attr.widthRatio};
    }
}
