package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for playing times ("m:ss", or "h:mm:ss" from an hour on) and download sizes.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    static String formatMillis(int millis) {
        // Negative times show as "0:00". For example, 125,000 ms gives "2:05" and 3,725,000 ms
        // gives "1:02:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        // Minutes wrap at 60 because the hours are shown on their own.
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device's language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    static String formatSeconds(int seconds) {
        return formatMillis(seconds * 1000);
    }

    /**
     * Bytes in KiB, so that sizes of any file fit the int values of a ProgressBar.
     */
    static int scaleBytes(long bytes) {
        // For example, 5,000,000 bytes gives 4882, with the remainder dropped.
        return (int) (bytes / 1024);
    }

    /**
     * The template takes the bytes so far and the total, each as a short file size ("1.2 MB").
     */
    static String formatDownloadProgress(Context context, long progressBytes, long totalBytes, String template) {
        return String.format(template, Formatter.formatShortFileSize(context, progressBytes),
                Formatter.formatShortFileSize(context, totalBytes));
    }

    /**
     * The template takes the bytes so far as a short file size.
     */
    static String formatDownloadSize(Context context, long progressBytes, String template) {
        return String.format(template, Formatter.formatShortFileSize(context, progressBytes));
    }
}
