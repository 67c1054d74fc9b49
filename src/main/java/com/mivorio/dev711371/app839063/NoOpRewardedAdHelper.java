/*
 * Provides a rewarded-ad helper on ViewAdHelperBase that shows nothing: isReady is false,
 * showInView and showInGroup return false without using the activity or views, and getMaxHeight
 * reports 0.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpRewardedAdHelper extends ViewAdHelperBase {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup adGroup, int placement) {
        return false;
    }

    @Override
    protected final int getMaxHeight() {
        return 0;
    }
}
