/*
 * Stores the system-window insets it is given and, after normal drawing, paints the inset drawable
 * over the top and bottom bands at full width and over the left and right bands between them.
 * fitSystemWindows keeps a copy of the insets, enables drawing only when a drawable is set and
 * schedules a redraw. The drawable's callback is bound while the view is attached and cleared when
 * it detaches.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that paints insetForeground over the four inset bands reported through
 * fitSystemWindows.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable insetForeground;

    /**
     * Null until the first fitSystemWindows call; draw() paints nothing before then.
     */
    private Rect insets;
    private InsetsCallback insetsCallback;
    /**
     * One rectangle reused for all four bands in every draw pass.
     */
    private Rect scrimBounds = new Rect();

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                            R.styleable.ScrimInsetsFrameLayout,
                            defStyle, 0);
        
        // With no attributes array the drawable stays null, and drawing is never switched on.
        if (array == null) return;

        insetForeground = array.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        array.recycle();

        // Drawing stays off until fitSystemWindows decides from the drawable whether it is needed.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            int sc = canvas.save();
            // Shifting by the scroll offset keeps the bands on the visible edges when the content
            // is scrolled.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            scrimBounds.set(0, 0, width, insets.top);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            // Bottom
            scrimBounds.set(0, height-insets.bottom, width, height);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            // Left
            scrimBounds.set(0, insets.top, insets.left, height-insets.bottom);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            // Right
            scrimBounds.set(width - insets.right, insets.top, width, height-insets.bottom);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }
    
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps its own copy instead of holding the caller's Rect.
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) insetForeground.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) insetForeground.setCallback(null);
    }

    public void setOnInsetsCallback(InsetsCallback callback) {
        insetsCallback = callback;
    }

    public interface InsetsCallback {
    }
}
