/*
 * Each test binds AudioCacheService under Robolectric and runs the services it starts through
 * await(). It then checks the broadcasts, statuses and files against a local HttpServer. The
 * server serves a 40000-byte track, a slow million-byte track sent in 1000 parts, and a 404. A
 * receiver records every cache and progress broadcast. tearDown unregisters it, destroys every
 * started service, stops the server and clears the maps registered under both cache file names.
 */
package com.mivorio.dev711371.app839063;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The podcast audio cache as the podcast screens use it: bound through its LocalBinder, with the
 * downloads, saves and loads it starts run as Android would run them, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action and extra name the tests read.
     */
    private static final String X = "com.mivorio.dev711371.app839063.";
    private static final String CACHE_FILE = "audio_cache.dat";
    /**
     * Second cache file: the merge source in most tests, and the open file in the merge and
     * switching tests.
     */
    private static final String MERGE_FILE = "Podcast_1590562788_db00a9bf97_cache.dat";
    /**
     * Only the length of this body, 40000 bytes, is checked.
     */
    private static final byte[] TRACK = new byte[40000];

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The server writes its answers on these threads, so responses keep flowing while the test
     * thread runs the main looper in await().
     */
    private ExecutorService serverThreads;
    private HttpServer server;
    /**
     * One FileDownloader instance receives every start command, as a running service would, rather
     * than a new one being built per intent.
     */
    private ServiceController<FileDownloader> downloader;
    /**
     * Every controller created is kept here so tearDown can destroy it.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws IOException {
        serverThreads = Executors.newCachedThreadPool();
        // Port 0 lets the system pick a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/track.mp3", exchange -> answer(exchange, TRACK.length, 1));
        // 1000 parts of 1000 bytes, 20 ms apart, take about 20 seconds, longer than await's
        // 10-second limit, so the cancel test is sure to catch it mid-way.
        server.createContext("/slow.mp3", exchange -> answer(exchange, 1000 * 1000, 1000));
        server.createContext("/missing.mp3", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // These are the actions the tests wait for. The filter also lists CATEGORY_DEFAULT, so
        // broadcasts that carry that category still match.
        for (String action : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "SAVED", "ERROR"}) {
            filter.addAction(X + "AudioCache.broadcast." + action);
        }
        filter.addAction(X + "FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    /** Sends the body in the given number of parts, a little apart. */
    private static void answer(HttpExchange exchange, int length, int parts) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < parts; i++) {
                // Each write is length / parts bytes: 40000 / 1 gives one write, and 1000000 /
                // 1000 gives writes of 1000 bytes.
                out.write(new byte[length / parts]);
                out.flush();
                if (parts > 1) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test, so its receivers must go.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        for (ServiceController<?> controller : started) {
            controller.destroy();
        }
        // Stopping the server and interrupting its threads ends any slow answer still being sent.
        server.stop(0);
        serverThreads.shutdownNow();
        // Clearing both names keeps one test's maps from being seen by the next.
        AudioCacheService.registerCacheMap(CACHE_FILE, null);
        AudioCacheService.registerCacheMap(MERGE_FILE, null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts and binds the service, then opens the screens' cache files, as the screens do. */
    private AudioCacheService bind(String file, String mergeFile) throws Exception {
        Intent start = new Intent(AudioCacheService.ACTION_START, null, app, AudioCacheService.class);
        ServiceController<AudioCacheService> controller =
                Robolectric.buildService(AudioCacheService.class, start).create().startCommand(0, 1);
        started.add(controller);
        LocalBinder<?> binder = (LocalBinder<?>) controller.get().onBind(start);
        // Reaches the service through its binder's reference, the way the screens get it.
        AudioCacheService service = (AudioCacheService) binder.serviceReference.get();
        service.openCache(file);
        service.loadAndMerge(mergeFile);
        // Waits until every service start that openCache and loadAndMerge queued has been run.
        await(() -> shadowOf(app).peekNextStartedService() == null);
        return service;
    }

    /** Runs what the app started and its main looper until the condition holds. */
    private void await(BooleanSupplier condition) throws Exception {
        // Each wait fails after 10 seconds instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Robolectric only records started services, so each queued intent is taken off and
            // run here.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Service.class);
                if (type == FileDownloader.class) {
                    if (downloader == null) {
                        downloader = Robolectric.buildService(FileDownloader.class).create();
                        started.add(downloader);
                    }
                    downloader.get().onStartCommand(next, 0, 1);
                } else {
                    started.add(Robolectric.buildService(type, next).create().startCommand(0, 1));
                }
            }
            // Idling the main looper delivers posted work and local broadcasts; the sleep gives
            // server and worker threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns the most recent broadcast with the action, or null. Earlier broadcasts stay recorded
     * unless a test clears the list.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(X + action)) {
                found = intent;
            }
        }
        return found;
    }

    private String download(AudioCacheService service, String path) throws Exception {
        String key = url(path);
        // download returns true once the request is accepted; the file only arrives with the
        // DOWNLOADED broadcast.
        assertTrue(service.download(key, false));
        await(() -> last("AudioCache.broadcast.DOWNLOADED") != null);
        return key;
    }

    @Test
    public void downloadsATrackWithProgressAndLeavesTheForeground() throws Exception {
        AudioCacheService service = bind(CACHE_FILE, MERGE_FILE);
        String key = download(service, "/track.mp3");

        File file = new File(service.getFilePath(key));
        assertEquals(TRACK.length, file.length());
        // The DOWNLOADED broadcast names the same path that getFilePath gives for the key.
        assertEquals(file.getPath(), last("AudioCache.broadcast.DOWNLOADED").getStringExtra(X + "extra.TO_PATH"));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getStatus(key));
        assertTrue(service.isReady(key));
        Intent progress = last("FileDownloader.broadcast.PROGRESS");
        // The last progress broadcast reports all 40000 of 40000 bytes.
        assertEquals(TRACK.length, progress.getLongExtra(X + "extra.PROGRESS_BYTES", 0));
        assertEquals(TRACK.length, progress.getLongExtra(X + "extra.TOTAL_BYTES", 0));
        assertTrue(shadowOf(service).isForegroundStopped());

        // Asked again, the kept file answers at once and the notification stays away.
        assertTrue(service.download(key, false));
        await(() -> last("AudioCache.broadcast.ALREADY_IN_CACHE") != null);
        assertEquals(CacheItem.CacheStatus.READY, service.getStatus(key));
        assertTrue(shadowOf(service).isForegroundStopped());

        // Asked to overwrite, it downloads the track again over the kept file.
        Files.write(file.toPath(), new byte[10]);
        broadcasts.clear();
        // With overwrite set, the 10-byte file just written is downloaded over again, which is why
        // its length returns to 40000.
        assertTrue(service.startDownload(key, true, false, null));
        await(() -> last("AudioCache.broadcast.DOWNLOADED") != null);
        assertEquals(TRACK.length, file.length());
    }

    @Test
    public void cancelsASlowDownload() throws Exception {
        AudioCacheService service = bind(CACHE_FILE, MERGE_FILE);
        String key = url("/slow.mp3");
        assertTrue(service.download(key, false));
        // The first progress broadcast shows that the slow download is running before it is
        // cancelled.
        await(() -> last("FileDownloader.broadcast.PROGRESS") != null);
        assertEquals(CacheItem.CacheStatus.DOWNLOADING, service.getStatus(key));

        service.cancelDownload(key);
        await(() -> service.getStatus(key) == CacheItem.CacheStatus.CANCELLED);
        String path = service.getFilePath(key);
        // Neither the finished file nor the ".part" file may remain after a cancel.
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".part").exists());
        assertFalse(service.isReady(key));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deletesADownloadedTrack() throws Exception {
        AudioCacheService service = bind(CACHE_FILE, MERGE_FILE);
        String key = download(service, "/track.mp3");
        String path = service.getFilePath(key);

        assertTrue(service.deleteCache(key));
        await(() -> last("AudioCache.broadcast.DELETED") != null);
        // The DELETED broadcast carries the key as FROM_URI.
        assertEquals(key, last("AudioCache.broadcast.DELETED").getStringExtra(X + "extra.FROM_URI"));
        assertFalse(new File(path).exists());
        assertFalse(service.isReady(key));
    }

    @Test
    public void reportsAMissingTrackWithItsMessage() throws Exception {
        AudioCacheService service = bind(CACHE_FILE, MERGE_FILE);
        String key = url("/missing.mp3");
        assertTrue(service.download(key, false));
        // Opening the new cache file answers an ERROR too, without a message.
        await(() -> last("AudioCache.broadcast.ERROR") != null
                && last("AudioCache.broadcast.ERROR").hasExtra(X + "extra.ERROR_MESSAGE"));

        String message = last("AudioCache.broadcast.ERROR").getStringExtra(X + "extra.ERROR_MESSAGE");
        // The error message must include the 404 status; the message itself is passed as the
        // assertion text to show on failure.
        assertTrue(message, message.contains("404"));
        assertEquals(CacheItem.CacheStatus.ERROR, service.getStatus(key));
        assertFalse(new File(service.getFilePath(key)).exists());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void savesTheCacheAndLoadsItInANewService() throws Exception {
        AudioCacheService first = bind(CACHE_FILE, MERGE_FILE);
        String key = download(first, "/track.mp3");
        String path = first.getFilePath(key);
        await(() -> last("AudioCache.broadcast.SAVED") != null);
        // Saving after the download names the open cache file.
        assertEquals(CACHE_FILE, last("AudioCache.broadcast.SAVED").getStringExtra(X + "extra.FILENAME"));

        // A new process holds no maps: the new service reads the file.
        AudioCacheService.registerCacheMap(CACHE_FILE, null);
        broadcasts.clear();
        // This second service has to read the saved file, because the map was cleared just before.
        AudioCacheService second = bind(CACHE_FILE, MERGE_FILE);
        // The player writes the status of the track it opens with before the load is in.
        second.setStatus(key, CacheItem.CacheStatus.STREAMING);
        await(() -> last("AudioCache.broadcast.LOADED") != null);
        // The STREAMING status set before the load finished outlives the load, while the path and
        // readiness come from the saved file.
        assertEquals(CacheItem.CacheStatus.STREAMING, second.getStatus(key));
        assertEquals(path, second.getFilePath(key));
        assertTrue(second.isReady(key));
    }

    @Test
    public void mergesAnOlderCacheFileIntoTheOpenOneAndDeletesIt() throws Exception {
        // Here MERGE_FILE is the open cache, so the download is recorded in it and saved to that
        // file.
        AudioCacheService first = bind(MERGE_FILE, CACHE_FILE);
        String key = download(first, "/track.mp3");
        await(() -> last("AudioCache.broadcast.SAVED") != null);
        assertTrue(app.getFileStreamPath(MERGE_FILE).exists());

        // Clearing the map makes the second service read MERGE_FILE from disk when it merges.
        AudioCacheService.registerCacheMap(MERGE_FILE, null);
        broadcasts.clear();
        AudioCacheService second = bind(CACHE_FILE, MERGE_FILE);
        // Waits both for the load and for the merged file to be deleted from disk.
        await(() -> last("AudioCache.broadcast.LOADED") != null
                && !app.getFileStreamPath(MERGE_FILE).exists());
        // The LOADED broadcast names the merged file, not the open one.
        assertEquals(MERGE_FILE, last("AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, second.getStatus(key));
        assertTrue(second.isReady(key));

        // The merged file is not looked for again.
        shadowOf(app).clearStartedServices();
        // Merging the same name again starts no service, so the assertion below finds the queue
        // still empty.
        second.loadAndMerge(MERGE_FILE);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void recordsADownloadInTheCacheFileItWasAskedFor() throws Exception {
        AudioCacheService service = bind(CACHE_FILE, MERGE_FILE);
        String key = url("/track.mp3");
        assertTrue(service.download(key, false));
        // Another cache file is opened before the download runs.
        service.openCache(MERGE_FILE);
        // The download finishes while MERGE_FILE is open, and the track has no status there.
        await(() -> last("AudioCache.broadcast.DOWNLOADED") != null);
        assertEquals(CacheItem.CacheStatus.NONE, service.getStatus(key));
        assertTrue(shadowOf(service).isForegroundStopped());

        // Reopening CACHE_FILE shows the download recorded in the file that was open when it was
        // asked for.
        service.openCache(CACHE_FILE);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getStatus(key));
        assertTrue(new File(service.getFilePath(key)).exists());
    }
}
