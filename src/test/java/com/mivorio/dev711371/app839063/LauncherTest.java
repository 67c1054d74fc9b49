/*
 * Drives the launcher activity under Robolectric and checks five things: its launch bookkeeping
 * and ad pausing, the rate prompt, the navigation drawer, the refresh action, and how links are
 * routed. Each test builds a fresh activity through launch() or an ActivityController, then reads
 * the outcome through Robolectric shadows. Shared preferences hold the rate counters, ShadowDialog
 * gives the prompt, and toasts and started intents show what a link did. App state that is exposed
 * directly, such as AdController.paused and the activity's refreshItem, is asserted as it stands.
 */
package com.mivorio.dev711371.app839063;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Robolectric's application, fetched again before each test; its shared preferences are where
     * the rate counters are seeded and read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs the activity through create, start, post-create, resume and visible, so its
     * views, action bar and web view client exist when the test looks them up.
     */
    private Website624653 launch() {
        return Robolectric.buildActivity(Website624653.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void startCountsTheLaunchAndPausesAdsInBackground() {
        Context prefs = app;
        assertEquals(1, prefs.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
        assertTrue(prefs.getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0) > 0);

        ActivityController<Website624653> controller =
                Robolectric.buildActivity(Website624653.class, new Intent(Intent.ACTION_MAIN)).setup();
        // A plain launch shows the "Home" title and no rate dialog.
        assertEquals("Home", controller.get().getSupportActionBar().getTitle());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AdController.paused);
        // Pause then stop, as going to the background does, sets the static paused flag; start
        // alone clears it again, with no resume needed.
        controller.pause().stop();
        assertTrue(AdController.paused);
        controller.start();
        assertFalse(AdController.paused);
    }

    @Test
    public void ratePromptShowsOnlyAfterEnoughLaunchesAndDays() {
        // One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the long literal keeps the
        // product and the later 3 × day in long arithmetic.
        long day = 24L * 60 * 60 * 1000;
        // First case: four launches, but the install was only one day ago, so no prompt shows.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putInt("android_rate_launch_times", 4)
                .putLong("android_rate_install_date", System.currentTimeMillis() - day).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Second case: three days since install, but only three launches, so still no prompt.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putInt("android_rate_launch_times", 3)
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3 * day).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Only the launch count is rewritten, so the install date stays three days back from the
        // second case; with both counts high enough the prompt shows.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putInt("android_rate_launch_times", 4).commit();
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's text is read from android.R.id.message, the platform dialog's message view.
        assertEquals(app.getString(R.string.rate_popup_text),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void drawerEntryStartsItsScreen() {
        Website624653 activity = launch();
        ListView navigation = activity.findViewById(R.id.navigation_list);
        // The drawer holds 16 entries; its first starts a new Website624653 screen instead of
        // changing the current one.
        assertEquals(16, navigation.getAdapter().getCount());
        navigation.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Website624653.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void refreshShowsProgressWhileLoadingAndReloadsThePage() {
        Website624653 activity = launch();
        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageStarted expands the refresh item's action view as a progress sign, and
        // onPageFinished collapses it.
        client.onPageStarted(webView, "https://www.example.com/news", null);
        assertTrue(activity.refreshItem.isActionViewExpanded());
        client.onPageFinished(webView, "https://www.example.com/news");
        assertFalse(activity.refreshItem.isActionViewExpanded());

        // A blank page starts after the real one, yet refresh reloads the last real page, not the
        // blank one.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "about:blank", null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals("https://www.example.com/news", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksAreRoutedByScheme() {
        Website624653 activity = launch();
        WebView webView = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With activity checks on, startActivity throws when nothing resolves the intent, so the
        // mail and custom-scheme links end in the app's error toasts.
        shadowOf(app).checkActivities(true);

        // An ordinary web link returns false, which leaves the WebView to load it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/page"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));
        assertEquals(app.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://page"));
        assertEquals(app.getString(R.string.failed_to_open_url, "mivorio://page"), ShadowToast.getTextOfLatestToast());

        // Checks are switched off so the dial and SMS intents are recorded as started instead of
        // failing to resolve.
        shadowOf(app).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+1 555 0100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+1 555 0100", dial.getData().getSchemeSpecificPart());

        // The SMS link's percent-encoded body query is decoded into the sms_body extra, and the
        // intent's data keeps only the scheme and number.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:+15550100?body=Hello%20there"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.fromParts("sms", "+15550100", null), sms.getData());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));
    }
}
