package com.mivorio.dev711371.app839063;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thirteen web screens, each opened from the launcher's drawer as the user opens it: its own
 * address and title, the link rules its router was pointed at, the error dialog's Retry, a rotation
 * with the drawer open, and Back after the renderer died.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        List<Object[]> screens = new ArrayList<>();
        for (String name : Arrays.asList("Website624653", "Website624660", "Website624661", "Website624663",
                "Website624664", "Website624666", "Website624667", "Website624670", "Website624771",
                "Website624776", "Website_1590562614_d488ad6cfc", "Custompage705243", "Facebook65910")) {
            screens.add(new Object[] {name});
        }
        return screens;
    }

    private final String name;

    public WebScreensTest(String name) {
        this.name = name;
    }

    @Test
    public void opensFromDrawerLoadsItsPageRoutesLinksAndRetries() throws Exception {
        AppCompatActivity launcher = Robolectric.buildActivity(Website624653.class).setup().get();
        ListView drawer = launcher.findViewById(R.id.navigation_list);
        int position = Arrays.asList(launcher.getResources()
                .getStringArray(R.array.activity_000_classes)).indexOf(name);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(launcher.getPackageName() + "." + name, opened.getComponent().getClassName());

        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(AppCompatActivity.class),
                opened).setup();
        AppCompatActivity screen = controller.get();
        String address = screen.getString(string(screen, name + "_webview_content"));
        WebView webView = screen.findViewById(R.id.webView1);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(address, shadowWebView.getLastLoadedUrl());
        assertEquals(screen.getString(string(screen, name + "_activity_title")),
                screen.getSupportActionBar().getTitle().toString());

        // Web links stay in the page; a tel: link goes to the dialer with its number.
        WebViewClient client = shadowWebView.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+15550100", dial.getData().getSchemeSpecificPart());

        // A link was followed and the drawer opened: Back closes the drawer and leaves the page.
        shadowWebView.pushEntryToHistory(address);
        shadowWebView.pushEntryToHistory("https://www.example.com/next");
        DrawerLayout drawerLayout = screen.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0, shadowWebView.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // The page fails: the view is blanked and the dialog's Retry loads the page again.
        client.onPageStarted(webView, address, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", address);
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(address, shadowWebView.getLastLoadedUrl());

        // Rotated with the drawer open, the new screen still shows the drawer.
        drawerLayout.openDrawer(GravityCompat.START, false);
        screen = controller.recreate().get();
        drawerLayout = screen.findViewById(R.id.drawer_layout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        drawerLayout.closeDrawer(GravityCompat.START, false);

        // The renderer dies: Back leaves the screen.
        webView = screen.findViewById(R.id.webView1);
        shadowOf(webView).getWebViewClient().onRenderProcessGone(webView, null);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    private static int string(AppCompatActivity activity, String resourceName) {
        return activity.getResources().getIdentifier(resourceName, "string", activity.getPackageName());
    }
}
