/*
 * Fills the fullscreen slot of InterstitialHelperBase with a helper that does nothing: it reports
 * disabled and not loaded, load and show calls return false, the priority is AdPriority.NONE, and
 * reset changes nothing.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;

public final class NoOpFullscreenAdHelper extends InterstitialHelperBase {
    @Override
    protected final boolean loadAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return AdPriority.NONE;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final void reset() {
    }
}
