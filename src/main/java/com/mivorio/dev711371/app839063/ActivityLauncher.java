/*
 * Hands the intent unchanged to the given activity's startActivity, with nothing added or checked.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {

    static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
