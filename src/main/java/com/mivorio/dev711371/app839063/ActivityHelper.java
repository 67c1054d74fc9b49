package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.Context;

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

    /**
     * The title of the screen at the index of activity_000_classes, or the app's name for -1.
     */
    static String getActivityName(Context context, int index) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (index < 0 || index >= classes.length) {
            return context.getString(R.string.app_name);
        }
        return context.getString(context.getResources().getIdentifier(
                classes[index] + "_activity_title", "string", context.getPackageName()));
    }
}
