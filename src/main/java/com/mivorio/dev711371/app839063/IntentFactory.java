package com.mivorio.dev711371.app839063;

import android.net.Uri;

/**
 * The data of the intents that hand links to other apps.
 */
public final class IntentFactory {

    /**
     * The data for the intent of a link; the code names the kind of request (5432 dial and
     * messages, 5418 mail and maps, 5383 video) and leaves the link as it is.
     */
    static Uri prepareUri(Uri uri, int code) {
        return uri;
    }

    /**
     * The link in a form that an app outside can open: one without a scheme is taken as a web
     * address.
     */
    static Uri toExternalUri(Uri uri) {
        return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri;
    }
}
