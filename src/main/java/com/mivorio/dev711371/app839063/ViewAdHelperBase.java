package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that shows ads inside the screen's own layout (banners and the like).
 */
public abstract class ViewAdHelperBase {

    /**
     * Each network's helper supplies these, and the base class keeps no state of its own.
     */
    protected abstract boolean isReady();

    protected abstract boolean showInView(Activity activity, View view);

    /**
     * Puts an ad for the placement (its ordinal in AdConfig.AdPlacementType) into the group.
     */
    public abstract boolean showInGroup(Activity activity, ViewGroup adGroup, int placement);

    protected abstract int getMaxHeight();
}
