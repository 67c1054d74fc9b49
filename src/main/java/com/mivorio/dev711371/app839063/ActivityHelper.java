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
        // The table holds names relative to the app's package, so "<package>.Main" is looked up as
        // "Main"; a class outside the package gives -1.
        String prefix = activity.getPackageName() + ".";
        String name = activity.getClass().getName();
        if (!name.startsWith(prefix)) {
            return -1;
        }
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        return Arrays.asList(classes).indexOf(name.substring(prefix.length()));
    }

    /**
     * The title of the screen at that index of activity_000_classes (its <Class>_activity_title).
     */
    static String getTitle(Context context, int index) {
        String name = context.getResources().getStringArray(R.array.activity_000_classes)[index];
        // With no <Class>_activity_title string, getIdentifier gives 0, which getString rejects
        // with Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name + "_activity_title", "string", context.getPackageName()));
    }
}
