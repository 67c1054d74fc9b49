/*
 * Sizes the image view from its drawable's intrinsic aspect ratio, using match flags, an ancestor
 * id and two ratios that the constructor reads once from XML into final fields. Each measure pass
 * takes the offered space minus padding, may shrink it to a fraction of the named ancestor's size,
 * then derives width, height or both and passes exact specs to ImageView. With no match flag, no
 * drawable or a non-positive intrinsic size, the incoming specs pass through unchanged.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image view that sizes itself to its drawable's aspect ratio, optionally
 * bounded by a ratio of a chosen ancestor's size.
 */
public class AspectRatioImageView extends ImageView {

    /**
     * View.NO_ID when the attribute is absent, which turns the ancestor cap off.
     */
    private final int ratioParentId;
    /**
     * Fractions of the ancestor's size; while both stay at the 1.0 default, the ancestor is never
     * looked up.
     */
    private final double widthRatio;
    private final double heightRatio;

    private final boolean matchWidthRatio;
    private final boolean matchHeightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        final int mask1 = 1, mask2 = 2;
        // Bit 1 of aspectMatch turns on width matching and bit 2 turns on height matching; a value
        // of 3 turns on both.
        matchWidthRatio = (a.getInt(R.styleable.AspectRatioImageView_aspectMatch, 0) & mask1) == mask1;
        matchHeightRatio = (a.getInt(R.styleable.AspectRatioImageView_aspectMatch, 0) & mask2) == mask2;
        ratioParentId = a.getResourceId(R.styleable.AspectRatioImageView_ratioParent, View.NO_ID);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;

        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();

        // Content space starts as the offered spec size less padding; the spec mode is not taken
        // into account.
        double cw = MeasureSpec.getSize(widthMeasureSpec);
        cw -= paddingX;

        double ch = MeasureSpec.getSize(heightMeasureSpec);
        ch -= paddingY;

        if (ratioParentId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            View p;
            // Walks up the parent chain to the first ancestor whose id matches; if none matches,
            // cw and ch keep their values.
            for (p = (View)this.getParent(); p != null; p = (View)p.getParent()) {
                if (p.getId() == this.ratioParentId) {
                    ViewGroup.LayoutParams params = p.getLayoutParams();
                    if (params != null) {
                        // A positive layout width is a fixed pixel size, while MATCH_PARENT and
                        // WRAP_CONTENT are negative, so the ancestor's last measured width is used
                        // instead; example: fixed width 1000, widthRatio 0.5 and padding 20 give
                        // 480.
                        double ratioWidth = (params.width > 0 ? params.width : p.getMeasuredWidth()) * widthRatio - paddingX;
                        double ratioHeight = (params.height > 0 ? params.height * heightRatio : p.getMeasuredHeight() * heightRatio) - paddingY;
                        // The cap can only shrink the space, and a non-positive result is ignored.
                        if (ratioWidth > 0 && cw > ratioWidth)
                            cw = ratioWidth;
                        if (ratioHeight > 0 && ch > ratioHeight)
                            ch = ratioHeight;
                    }
                    // Only the nearest matching ancestor counts, even when it has no layout
                    // params.
                    break;
                }
            }
        }

        Drawable d = getDrawable();
        if (d != null) {
            if (matchWidthRatio && matchHeightRatio) {
                double dw = d.getIntrinsicWidth();
                double dh = d.getIntrinsicHeight();
                if (dw > 0 && dh > 0) {
                    // The smaller scale keeps the drawable inside both limits; example: space
                    // 400x300 and a 200x100 drawable give scales 2 and 3, so 2 is taken and the
                    // content becomes 400x200.
                    final double multiplier = Math.min(Math.abs(cw / dw), Math.abs(ch / dh));
                    double w = dw * multiplier;
                    double h = dh * multiplier;
                    // Adding 0.5 before the int cast rounds to the nearest pixel, and padding is
                    // added back for the full view size.
                    measuredWidth = (int) (w + 0.5) + paddingX;
                    measuredHeight = (int) (h + 0.5) + paddingY;
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
                    return;
                } else
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (matchWidthRatio) {
                double dw = d.getIntrinsicWidth();
                if (dw > 0) {
                    // Width takes all of cw and height follows the drawable's ratio: cw 300 with a
                    // 100x50 drawable gives a content height of 150, whatever ch was.
                    double w = cw;
                    measuredWidth = (int) (w + 0.5) + paddingX;
                    measuredHeight = (int) ((w * d.getIntrinsicHeight()) / dw + 0.5) + paddingY;
                    // Both sizes are forced, so a capped width is kept.
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
                    return;
                } else
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (matchHeightRatio) {
                double dh = d.getIntrinsicHeight();
                if (dh > 0) {
                    // Mirror of the width case: height fills ch and width is scaled from it, so it
                    // can exceed the width offered.
                    double h = ch;
                    measuredHeight = (int) (h + 0.5) + paddingY;
                    measuredWidth = (int) ((h * d.getIntrinsicWidth()) / dh + 0.5) + paddingX;
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
                    return;
                } else
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
