/*
 * Image view that reads a tint color list from its XML attributes and applies it to the image as a
 * color filter, using the color that matches the view's current drawable state. Both constructors
 * parse the attributes through readAttributes. setTintList replaces the tint and mode at runtime.
 * drawableStateChanged reapplies the filter when the state changes.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
	
    private ColorStateList tintList;
	/**
	 * SRC_IN keeps the image's alpha but replaces its colors with the tint; it stays in use until
	 * setTintList passes another mode.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

	
	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	
	public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr);
	}
    

    private void applyTint() {
    	if (tintList != null) {
    		// Color 0 (fully transparent) is used when no state in the list matches.
    		setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
    	}
    }
	
	
	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		if (context == null)
			return;
		
		try {
            final TintTypedArray a =
                    TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyleAttr, 0);
            final int tintResId = a.getResourceId(R.styleable.TintableImageView_tint, 0);
            // A resource id means the tint was given as a reference, resolved through
            // AppCompatResources; otherwise the attribute is read directly, such as a literal
            // color.
            tintList = tintResId != 0 ? AppCompatResources.getColorStateList(context, tintResId) : a.getColorStateList(R.styleable.TintableImageView_tint);
            a.recycle();
            applyTint();
		} catch (Resources.NotFoundException e) {
			// Ignore.
		}
	}

    /**
     * Sets the tint list and the tint mode used for the image.
     *
     * @param tintList the tint to apply, may be {@code null} to clear tint
     * @param tintMode the blending mode of the tint
     */
    public final void setTintList(ColorStateList tintList, PorterDuff.Mode tintMode) {
    	this.tintList = tintList;
    	this.tintMode = tintMode;
    	if (tintList != null) {
			super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
			invalidate();
		} else {
			super.clearColorFilter();
		}
    }
    
    @Override
    protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Only a stateful list can give a different color for a new state, so a single-color tint
		// is not reapplied.
		if (tintList != null && tintList.isStateful())
			applyTint();
	}

}
