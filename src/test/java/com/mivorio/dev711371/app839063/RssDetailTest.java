/*
 * Robolectric tests for the item detail pager, reached the way a user reaches it: from the list
 * screen over items stored through the content provider. openItem stores the rows, waits for the
 * list, taps a row and builds the detail activity from the intent the list started, with
 * OPEN_LINK_IN_APP set by the test. It keeps the ActivityController in a field so a test can later
 * drive the lifecycle. The page, pageHtml and swipeLeft helpers read and move the visible page,
 * and waiting goes through RssFeedTest's helpers.
 */
package com.mivorio.dev711371.app839063;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RSS item pager, opened from the list over a stored feed.
 */
@RunWith(RobolectricTestRunner.class)
public class RssDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openItem; tappedItemIsShownThenSwipeShareAndUp uses it to pause, stop, restart and
     * resume the same detail activity.
     */
    private ActivityController<RSSClassicContentActivity> controller;

    /**
     * Stores the items for the list's channel, listed in the order given, and taps the one at
     * position; returns the detail screen it opens, once its items have loaded.
     */
    private RSSClassicContentActivity openItem(int position, boolean openLinkInApp, String... titles) throws Exception {
        Rss_1590658597_d468dcacda list = RssFeedTest.startList().get();
        ContentValues[] rows = new ContentValues[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Rows are built last title first, so "First", "Second", "Third" go in as Third,
            // Second, First; the list is expected to put later rows first, which gives back the
            // given order.
            String title = titles[titles.length - 1 - i];
            rows[i] = new ContentValues();
            // Channel 1, the same channel id that menuOfAChannelWithoutItemsYet passes as
            // CHANNELID.
            rows[i].put("channel_id", 1);
            rows[i].put("title", title);
            rows[i].put("link", "http://example.com/" + title);
            rows[i].put("content", "<p>Content of " + title + "</p>");
        }
        app.getContentResolver().bulkInsert(RssContract.ItemContract.CONTENT_URI, rows);
        // Waits until the last row is bound; before that findViewHolderForAdapterPosition can
        // return null and the click below would fail.
        RssFeedTest.titles(list, titles.length);
        ((RecyclerView) list.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // The list's own intent carries the tapped position, and only the link mode is replaced
        // here.
        Intent intent = shadowOf(list).getNextStartedActivity().putExtra("OPEN_LINK_IN_APP", openLinkInApp);
        controller = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup();
        RSSClassicContentActivity detail = controller.get();
        // Items reach the pager asynchronously, so this waits for the full count and for a visible
        // page with a view.
        RssFeedTest.waitFor(() -> detail.pagerAdapter.getCount() == titles.length && page(detail) != null);
        return detail;
    }

    /**
     * The web view of the page the pager shows.
     */
    private static WebView page(RSSClassicContentActivity detail) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Only the current pager page has its user-visible hint set, and neighbouring pages
            // may be created without a view yet; before any page is ready this returns null.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (WebView) fragment.getView();
            }
        }
        return null;
    }

    private static String pageHtml(RSSClassicContentActivity detail) {
        // The HTML last passed to loadDataWithBaseURL on the visible page's WebView.
        return shadowOf(page(detail)).getLastLoadDataWithBaseURL().data;
    }

    private static void swipeLeft(ViewPager pager) {
        long time = SystemClock.uptimeMillis();
        int width = pager.getWidth();
        // A drag from 90% to 10% of the width: a down event, eight moves of 10% each 10 ms apart,
        // then an up event at 100 ms.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.1f), 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, width * 0.1f, 100, 0));
        // the pager settles on its page as it scrolls, frame by frame
        for (int frame = 0; frame < 60; frame++) {
            // Nothing draws here, so looper time is advanced by 16 ms and computeScroll is called
            // by hand, about 960 ms in all.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void tappedItemIsShownThenSwipeShareAndUp() throws Exception {
        // Opens the middle item of three.
        RSSClassicContentActivity detail = openItem(1, true, "First", "Second", "Third");
        assertEquals(1, detail.viewPager.getCurrentItem());
        assertTrue(pageHtml(detail).contains("Second</a></h2>"));
        assertTrue(pageHtml(detail).contains("<p>Content of Second</p>"));
        // "News" is the list screen's title, passed on to the detail screen.
        assertEquals("News", detail.getSupportActionBar().getTitle());
        // Refresh appears only when links open in the app; compare linksOpenOutsideWhenNotInApp.
        assertNotNull(shadowOf(detail).getOptionsMenu().findItem(R.id.refresh));

        swipeLeft(detail.viewPager);
        assertEquals(2, detail.viewPager.getCurrentItem());
        RssFeedTest.waitFor(() -> page(detail) != null && pageHtml(detail).contains("Content of Third"));

        // links open in the page itself; refresh reloads it
        ShadowWebView page = shadowOf(page(detail));
        // False means the WebView loads the link itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page(detail), "http://example.com/other"));
        shadowOf(detail).clickMenuItem(R.id.refresh);
        assertEquals(1, page.getReloadInvocations());

        shadowOf(detail).clickMenuItem(R.id.share);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share text is the item title, a colon and its link.
        assertEquals("Third: http://example.com/Third", share.getStringExtra(Intent.EXTRA_TEXT));

        // back from the share sheet, the loader hands its items over again; the pager stays put
        controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, detail.viewPager.getCurrentItem());
        assertTrue(pageHtml(detail).contains("Content of Third"));

        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(detail).getNextStartedActivity();
        assertEquals(Rss_1590658597_d468dcacda.class.getName(), up.getComponent().getClassName());
        // Up starts the list activity with a HomeAsUp flag instead of just finishing.
        assertTrue(up.getBooleanExtra("HomeAsUp", false));
    }

    @Test
    public void linksOpenOutsideWhenNotInApp() throws Exception {
        RSSClassicContentActivity detail = openItem(0, false, "First");
        assertNull(shadowOf(detail).getOptionsMenu().findItem(R.id.refresh));
        // True means the app handles the URL itself, here by starting an ACTION_VIEW intent for
        // it.
        assertTrue(shadowOf(page(detail)).getWebViewClient().shouldOverrideUrlLoading(page(detail), "http://example.com/other"));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/other", browser.getDataString());
    }

    @Test
    public void menuOfAChannelWithoutItemsYet() {
        RssFeedTest.startList();
        // Built directly with a channel id and no position, for a channel that has no stored
        // items.
        Intent intent = new Intent(app, RSSClassicContentActivity.class).putExtra("CHANNELID", 1L).putExtra("OPEN_LINK_IN_APP", true);
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // With no items, refresh is absent while share is still in the menu.
        assertNull(shadowOf(detail).getOptionsMenu().findItem(R.id.refresh));
        assertNotNull(shadowOf(detail).getOptionsMenu().findItem(R.id.share));
    }
}
