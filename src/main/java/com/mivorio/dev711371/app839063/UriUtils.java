package com.mivorio.dev711371.app839063;

import android.net.Uri;

/**
 * Tells links apart and words them for messages.
 */
public final class UriUtils {

    static final String APP_LINK_SCHEME = "mivorio";
    private static final int DISPLAY_LENGTH = 40;

    /**
     * An app link uses the app's own scheme; it is handed to an app and never loaded in a web view.
     */
    static boolean isAppLink(Uri uri) {
        // The constant comes first, so a link with no scheme gives false.
        return APP_LINK_SCHEME.equals(uri.getScheme());
    }

    /**
     * Whether a web view can load the link itself.
     */
    static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "about".equals(scheme) || "data".equals(scheme);
    }

    /**
     * The link as a message shows it.
     */
    static String getDisplayString(Uri uri) {
        return uri.toString();
    }

    /**
     * The text shortened to fit a message.
     */
    static String formatForDisplay(String text) {
        // Text of up to 40 characters stays as it is. For example, a 50-character text keeps 39
        // characters plus the ellipsis, 40 in all.
        return text.length() <= DISPLAY_LENGTH ? text : text.substring(0, DISPLAY_LENGTH - 1) + "\u2026";
    }

    /**
     * The tel: link that dials the number of a tel: link.
     */
    static Uri toDialUri(Uri uri) {
        // getSchemeSpecificPart gives the decoded number, and fromParts encodes it again.
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }
}
