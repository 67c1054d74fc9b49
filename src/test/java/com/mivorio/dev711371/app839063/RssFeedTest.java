/*
 * Robolectric tests of the RSS list screen, its fetching service and its content provider, run
 * against a JDK HttpServer on loopback. The server answers every /feed request with whatever the
 * body field holds and counts the requests, so each test sets body before a fetch. The list screen
 * starts the service itself; runService takes that pending service intent, points it at the local
 * URL and runs it on the test thread. It also puts the screen's own URL back on every broadcast so
 * the screen's receivers accept it. The static helpers are shared with RssDetailTest.
 */
package com.mivorio.dev711371.app839063;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RSS list screen with its service and provider, on feeds served by a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    /**
     * Channel template; %s receives the concatenated items.
     */
    static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local news</title>%s</channel></rss>";
    static final String RSS_ITEM = "<item><title>%1$s</title><link>http://example.com/%1$s</link>"
            + "<description><![CDATA[<p>About %1$s</p>]]></description><pubDate>Thu, 28 May 2020 10:00:00 +0000</pubDate></item>";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile; it must
     * be set before the first fetch.
     */
    private volatile String body;
    /**
     * Incremented on the server thread once per /feed request and read by assertions on the test
     * thread.
     */
    private volatile int requests;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, which feedUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            requests++;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as Content-Length, so the response ends after the
            // body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    String feedUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    static String rss(String... titles) {
        StringBuilder items = new StringBuilder();
        for (String title : titles) {
            items.append(String.format(RSS_ITEM, title));
        }
        return String.format(RSS, items);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds and fails with "timed out"; each round idles the main looper
        // so posted loader results and broadcasts are delivered before the condition is checked
        // again.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    static ActivityController<Rss_1590658597_d468dcacda> startList() {
        ActivityController<Rss_1590658597_d468dcacda> controller = Robolectric.buildActivity(Rss_1590658597_d468dcacda.class).setup();
        // Runs the work that startup posted to the main looper, such as starting the service.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * Runs the service on the intent the screen started, pointed at url; its broadcasts name the
     * screen's own feed URL again, as the screen's receivers expect.
     */
    static void runService(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // Consumes the pending service start, so the screen must have started one since the last
        // call.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RssService.class.getName(), intent.getComponent().getClassName());
        // Kept so that broadcasts carry the URL the screen asked for and not the local server URL.
        final String screenUrl = intent.getStringExtra("URL");
        intent.putExtra("URL", url);
        RssService service = new RssService() {
            {
                // The service is created by hand, not by the framework, so it gets the application
                // as its base context here.
                attachBaseContext(app);
            }

            @Override
            public void sendBroadcast(Intent broadcast) {
                super.sendBroadcast(broadcast.putExtra("URL", screenUrl));
            }
        };
        service.onCreate();
        // Handles the intent synchronously on the test thread, so the fetch has finished when this
        // returns.
        service.onHandleIntent(intent);
        service.onDestroy();
        // Delivers the broadcasts the service sent to the screen's receivers.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The titles the list shows, once it shows count items.
     */
    static List<String> titles(Rss_1590658597_d468dcacda activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // For a count above zero, this also waits until the last row is bound so every view holder
        // read below exists.
        waitFor(() -> list.getAdapter().getItemCount() == count && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(text(list, i, R.id.title));
        }
        return titles;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * What a pull on the list does: the listener that the screen gave its SwipeRefreshLayout runs.
     */
    static void pullToRefresh(Rss_1590658597_d468dcacda activity) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_container))).onRefresh();
    }

    @Test
    public void rssFeedIsShownAndRefreshShowsNewItem() throws Exception {
        body = rss("Second", "First");
        Rss_1590658597_d468dcacda activity = startList().get();
        runService(feedUrl());
        assertEquals(Arrays.asList("Second", "First"), titles(activity, 2));
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals("About Second", text(list, 0, R.id.summary));
        // The date row is formatted from the pubDate of 28 May 2020; only the year is checked, so
        // the format may depend on locale.
        assertTrue(text(list, 0, R.id.date).contains("2020"));

        body = rss("Third", "Second", "First");
        // The pull starts a new service intent, which runService then consumes.
        pullToRefresh(activity);
        runService(feedUrl());
        assertEquals(Arrays.asList("Third", "Second", "First"), titles(activity, 3));
        // One request for the first fetch and one for the refresh.
        assertEquals(2, requests);

        // items without a link are told apart by their title, and a refresh keeps each once
        body = String.format(RSS, "<item><title>Fifth</title></item><item><title>Fourth</title><description>Four</description></item>"
                + String.format(RSS_ITEM, "Third"));
        // Two identical fetches: Fifth and Fourth have no link, and the second fetch must not
        // store them a second time.
        for (int fetch = 0; fetch < 2; fetch++) {
            pullToRefresh(activity);
            runService(feedUrl());
            assertEquals(Arrays.asList("Fifth", "Fourth", "Third", "Second", "First"), titles(activity, 5));
        }
        try (Cursor items = app.getContentResolver().query(RssContract.ItemContract.CONTENT_URI, null, null, null, null)) {
            // Five rows in all, First to Fifth, so nothing was duplicated in the provider.
            assertEquals(5, items.getCount());
        }
    }

    @Test
    public void atomAndRdfFeedsAreShown() throws Exception {
        // An Atom entry with an alternate link, a summary and a published time with milliseconds
        // and a +02:00 offset.
        body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom news</title>"
                + "<entry><title>Atom entry</title><link rel=\"alternate\" href=\"http://example.com/atom\"/>"
                + "<summary>Short</summary><published>2020-05-28T12:00:00.250+02:00</published></entry></feed>";
        Rss_1590658597_d468dcacda activity = startList().get();
        runService(feedUrl());
        assertEquals(Arrays.asList("Atom entry"), titles(activity, 1));
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals("Short", text(list, 0, R.id.summary));
        assertTrue(text(list, 0, R.id.date).contains("2020"));

        body = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
                + "<channel><title>RDF news</title></channel>"
                + "<item><title>RDF item</title><link>http://example.com/rdf</link></item></rdf:RDF>";
        // The refresh menu item also starts the service, just as a pull does.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        runService(feedUrl());
        assertEquals(Arrays.asList("RDF item", "Atom entry"), titles(activity, 2));
    }

    @Test
    public void fetchErrorsAreShownAndRemoveNoItems() throws Exception {
        body = rss("First");
        Rss_1590658597_d468dcacda activity = startList().get();
        runService(feedUrl());
        titles(activity, 1);

        // with items not in the feed removed, a failed fetch still keeps the stored items
        body = "<rss><channel><item><title>Broken</channel></rss>";
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Peeking leaves the intent pending, so this extra is still on the intent that runService
        // takes next.
        shadowOf(app).peekNextStartedService().putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        runService(feedUrl());
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        shadowOf(app).peekNextStartedService().putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        // The .invalid top-level domain is reserved and never resolves, so the host lookup fails.
        runService("http://feed.invalid/rss");
        assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        // Neither failed fetch removed the stored item, even with REMOVE_ITEMS_NOT_IN_FEED set.
        assertEquals(Arrays.asList("First"), titles(activity, 1));
    }

    @Test
    public void secondStartWithinFiveMinutesDoesNotFetch() throws Exception {
        body = rss("First");
        ActivityController<Rss_1590658597_d468dcacda> first = startList();
        runService(feedUrl());
        first.pause().stop().destroy();
        ActivityController<Rss_1590658597_d468dcacda> second = startList();
        // The channel was just updated, so the second start uses stored items and starts no
        // service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("First"), titles(second.get(), 1));
        second.pause().stop().destroy();

        // six minutes later the feed is due again
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // last_update is written as UTC text in yyyy-MM-dd HH:mm:ss form.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues values = new ContentValues();
        values.put("last_update", format.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
        // A null selection moves every channel's last update six minutes back, beyond the
        // five-minute window.
        app.getContentResolver().update(RssContract.ChannelContract.CONTENT_URI, values, null, null);
        startList();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void openingAnItemStartsTheDetailAndSharingSendsItsLink() throws Exception {
        body = rss("Second", "First");
        Rss_1590658597_d468dcacda activity = startList().get();
        runService(feedUrl());
        titles(activity, 2);
        RecyclerView list = activity.findViewById(R.id.recycler);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        // The second row's adapter position, which the detail pager opens on.
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        assertTrue(detail.getBooleanExtra("OPEN_LINK_IN_APP", false));
        assertEquals("News", detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));

        // The share button inside a row shares without opening the detail screen.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the link is sent, with no subject; the detail screen's share adds the title
        // instead.
        assertEquals("http://example.com/First", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
    }
}
