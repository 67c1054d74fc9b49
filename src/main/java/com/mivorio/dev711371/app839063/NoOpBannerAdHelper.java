/*
 * Implements the ViewAdHelperBase banner hooks so that nothing is shown: isReady is false, both
 * show methods return false without touching the activity or views, and getMaxHeight reports 0.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAdHelper extends ViewAdHelperBase {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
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
