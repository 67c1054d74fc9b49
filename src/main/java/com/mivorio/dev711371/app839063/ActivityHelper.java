package com.mivorio.dev711371.app839063;

import android.app.Activity;

import java.util.Arrays;

/**
 * Looks screens up in the table of top-level screens, R.array.activity_000_classes.
 */
public final class ActivityHelper {

    /**
     * The index of the screen in activity_000_classes, or -1.
     */
    static int getId(Activity activity) {
        String prefix = activity.getPackageName() + ".";
        String name = activity.getClass().getName();
        if (!name.startsWith(prefix)) {
            return -1;
        }
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        return Arrays.asList(classes).indexOf(name.substring(prefix.length()));
    }
}
