package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand links over to other apps.
 */
public final class IntentUtils {

    /**
     * Opens the URL outside the app; throws ActivityNotFoundException when no app takes it.
     */
    static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens an app link in the app that takes it; false when there is none.
     */
    static boolean openAppLink(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            // No app takes the link: the caller gets false instead of an exception.
            return false;
        }
    }

    /**
     * The intent that writes a message to the number of an sms: or smsto: link; its body
     * parameter becomes the message text.
     */
    static Intent createIntent(Uri uri, String scheme) {
        // An sms: link is opaque, so the "?body=" part stays in the scheme-specific part.
        String part = uri.getSchemeSpecificPart();
        int query = part.indexOf('?');
        // For "smsto:12345?body=Hi", number is "12345".
        String number = query < 0 ? part : part.substring(0, query);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, number, null));
        if (query >= 0) {
            // The leading "?" lets Uri parse the rest as a query and decode its values:
            // body=Hi%20there gives "Hi there".
            String body = Uri.parse("?" + part.substring(query + 1)).getQueryParameter("body");
            if (body != null) {
                intent.putExtra("sms_body", body);
            }
        }
        return intent;
    }
}
