package app.rate.prompt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small working replacement for the rate prompt library (not available): the prompt's counters,
 * kept in the preferences file that the app reads.
 */
public final class RatePreferences {

    static final String PREF_FILE = "android_rate_pref_file";
    static final String INSTALL_DATE = "android_rate_install_date";
    static final String LAUNCH_TIMES = "android_rate_launch_times";
    static final String RATED = "android_rate_rated";

    private RatePreferences() {
    }

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return get(context).edit();
    }

    public static int getLaunchTimes(Context context) {
        return get(context).getInt(LAUNCH_TIMES, 0);
    }
}
