package com.mivorio.dev711371.app839063;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter.server.TwitterServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Twitter screen against the stand-in Twitter server (stubs/twitter/server), which twitter4j
 * reaches through its own system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterFeedTest {

    private static final String NAME = "TwitterDev";
    private TwitterServer server;

    @Before
    public void startServer() throws Exception {
        server = new TwitterServer();
        System.setProperty("twitter4j.restBaseURL", server.restBaseUrl());
        System.setProperty("twitter4j.oauth2.tokenURL", server.tokenUrl());
        for (long id = 1001; id <= 1045; id++) {
            server.addTweet(id, NAME, "Dev", "Tweet " + id);
        }
        server.addTweet(1050, "someone_else", "Other", "Not on this timeline");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("twitter4j.oauth2.tokenURL");
    }

    private static void awaitLoaded(Twitter20802 activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        } while (activity.isLoading && System.currentTimeMillis() < end);
        assertFalse(activity.isLoading);
        shadowOf(getMainLooper()).idle();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
    }

    private static Twitter20802 open() throws InterruptedException {
        Twitter20802 activity = Robolectric.buildActivity(Twitter20802.class).setup().get();
        awaitLoaded(activity);
        return activity;
    }

    private static List<Long> ids(Twitter20802 activity) {
        List<Long> ids = new ArrayList<>();
        for (Tweet tweet : activity.tweetAdapter.items) {
            ids.add(tweet.getId());
        }
        return ids;
    }

    private static List<Long> range(long from, long downTo) {
        List<Long> ids = new ArrayList<>();
        for (long id = from; id >= downTo; id--) {
            ids.add(id);
        }
        return ids;
    }

    private static void refreshFromMenu(Twitter20802 activity) throws InterruptedException {
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
        assertTrue(refresh.isActionViewExpanded());
        awaitLoaded(activity);
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void opensWithTheNewestPage() throws Exception {
        Twitter20802 activity = open();

        assertEquals(range(1045, 1026), ids(activity));
        View first = activity.layoutManager.findViewByPosition(0);
        assertEquals("Dev @" + NAME, ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Tweet 1045", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void scrollingToTheEndAppendsOlderTweets() throws Exception {
        Twitter20802 activity = open();

        activity.recyclerView.scrollToPosition(19);
        awaitLoaded(activity);
        assertEquals(range(1045, 1006), ids(activity));
    }

    @Test
    public void refreshPutsNewTweetsOnTop() throws Exception {
        Twitter20802 activity = open();
        server.addTweet(1046, NAME, "Dev", "Tweet 1046");
        server.addTweet(1047, NAME, "Dev", "Tweet 1047");

        refreshFromMenu(activity);
        assertEquals(range(1047, 1026), ids(activity));
    }

    @Test
    public void rateLimitShowsItsMessageAndIsWaitedOut() throws Exception {
        server.limitRequests(1);
        Twitter20802 activity = open();
        server.addTweet(1046, NAME, "Dev", "Tweet 1046");

        refreshFromMenu(activity);
        List<String> messages = Arrays.asList(
                activity.getString(R.string.twitter_rate_limit_exceeded_minutes, 14L),
                activity.getString(R.string.twitter_rate_limit_exceeded_minutes, 15L));
        assertTrue(ShadowToast.getTextOfLatestToast(), messages.contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(range(1045, 1026), ids(activity));

        // The server would answer now, but the stored retry time has not passed yet.
        server.limitRequests(900);
        ShadowToast.reset();
        refreshFromMenu(activity);
        assertTrue(ShadowToast.getTextOfLatestToast(), messages.contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(range(1045, 1026), ids(activity));
    }

    @Test
    public void unreachableServerShowsAMessageAndLoadingEnds() throws Exception {
        server.stop();
        Twitter20802 activity = open();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ids(activity).isEmpty());

        startServer();
        refreshFromMenu(activity);
        assertEquals(range(1045, 1026), ids(activity));
    }

    @Test
    public void rowContextMenuSharesAndFollowsThatTweet() throws Exception {
        Twitter20802 activity = open();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.layoutManager.findViewByPosition(1).createContextMenu(menu);

        MenuItem share = menu.findItem(R.id.share);
        assertEquals(1, share.getGroupId());
        assertTrue(activity.onContextItemSelected(share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tweet 1044 -- Dev (@" + NAME + ")", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(activity.onContextItemSelected(menu.findItem(R.id.follow_user)));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://twitter.com/" + NAME, profile.getDataString());
    }
}
