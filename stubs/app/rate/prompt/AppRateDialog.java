package app.rate.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * Small working replacement for the rate prompt library (not available). Once the app has been
 * launched minLaunchesUntilPrompt times and daysUntilPrompt days have passed since the install
 * date, it asks the user to rate the app. "Rate" opens the store page and ends the prompts;
 * whatever else the user does, the counting starts again.
 */
public final class AppRateDialog {

    private static AppRateDialog instance;

    public final Context context;
    public int minLaunchesUntilPrompt;
    public int actionsUntilNextPrompt;
    public int daysUntilPrompt;
    public final DialogOptions dialogOptions = new DialogOptions();

    public static final class DialogOptions {
        public int messageResId;
    }

    private AppRateDialog(Context context) {
        this.context = context;
    }

    /**
     * The prompt of the application that the context belongs to.
     */
    public static synchronized AppRateDialog getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppRateDialog(context.getApplicationContext());
        }
        return instance;
    }

    boolean shouldShow() {
        SharedPreferences prefs = RatePreferences.get(context);
        long installDate = prefs.getLong(RatePreferences.INSTALL_DATE, 0L);
        long promptDate = installDate + daysUntilPrompt * 24L * 60 * 60 * 1000;
        return !prefs.getBoolean(RatePreferences.RATED, false)
                && RatePreferences.getLaunchTimes(context) >= minLaunchesUntilPrompt
                && new Date().getTime() >= promptDate;
    }

    /**
     * Shows the prompt on the activity when its conditions hold; returns whether it did.
     */
    public boolean showIfConditionsMet(final Activity activity) {
        if (!shouldShow()) {
            return false;
        }
        RatePreferences.getEditor(context)
                .putLong(RatePreferences.INSTALL_DATE, new Date().getTime())
                .putInt(RatePreferences.LAUNCH_TIMES, 0)
                .apply();
        new AlertDialog.Builder(activity)
                .setMessage(dialogOptions.messageResId)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatePreferences.getEditor(context).putBoolean(RatePreferences.RATED, true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app: nothing to open.
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
        return true;
    }
}
