/*
 * Drives the podcast list, its episode screen, the settings screen and the player under
 * Robolectric. AudioService and AudioCacheService are created by hand and wired so that binds and
 * started intents reach those same instances. setUp announces the track sources to
 * ShadowMediaPlayer, starts a local HTTP server for downloads and records the PAUSED and ERROR
 * local broadcasts. await() then feeds started service intents to their instances and runs the
 * main looper until a condition holds. Screens opened through open() are destroyed in tearDown
 * before the services, and tearDown also resets the static cache map and current playlist;
 * InterstitialTest reuses this wiring.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The podcast list, its episode screen and the player, with the services bound and started as
 * Android would, the tracks announced to Robolectric's MediaPlayer, and downloads from a local
 * server. InterstitialTest runs its tests on this wiring too.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    /**
     * Package prefix for the app's intent actions, broadcast actions and extra keys, as in X +
     * "audio.action.PLAY".
     */
    private static final String X = "com.mivorio.dev711371.app839063.";
    /**
     * Name of the file in the app's files directory where the saved playlist lives; tests write it
     * to seed, age or empty the saved list.
     */
    private static final String PLAYLIST_FILE = "Podcast_1590562788_db00a9bf97_playlist.json";
    /**
     * Length in milliseconds reported for every announced track; the seek bars' maximum equals it,
     * and playFor(DURATION + 1000) runs a track past its end.
     */
    private static final int DURATION = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class, answering both binds and started intents; await() adds an
     * instance the first time the app starts a service of another class.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * PAUSED and ERROR broadcasts in arrival order; tests wait on and index into this list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private String[] tracks;
    private HttpServer server;
    private AudioCacheService cache;
    /**
     * Package-private so InterstitialTest can read the player's state.
     */
    AudioService audio;
    private Podcast_1590562788_db00a9bf97 list;
    /**
     * Every controller opened here, kept so tearDown can destroy it; InterstitialTest also takes
     * the first one to send the list to the background.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each track from the string array is announced before anything tries to play it.
        tracks = app.getResources().getStringArray(R.array.Podcast_1590562788_db00a9bf97_track_files);
        for (String track : tracks) {
            announce(track);
        }
        // Port 0 lets the system choose a free port, read back later from server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context answers every path not matched more closely with 5000 zero bytes as
        // audio/mpeg, so a finished download is exactly 5000 bytes long.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 5000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[5000]);
            }
        });
        // HttpServer routes a request to the longest matching context, so only this path gets 404;
        // a length of -1 sends no body.
        server.createContext("/missing.mp3", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter(X + "broadcast.PAUSED");
        filter.addAction(X + "broadcast.ERROR");
        // The default category is added so broadcasts that carry it still match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        // The cache first: the player binds it as it is created.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // The cache's binder answers bindService for an intent with this action and its class.
        bindTo(cache, AudioCacheService.ACTION_START);
        audio = Robolectric.buildService(AudioService.class).create().get();
        // A bind is matched on the whole intent, action included, so the player is registered once
        // for each action the app binds it with.
        bindTo(audio, X + "audio.action.START");
        bindTo(audio, X + "audio.action.PLAY");
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test, so the screens must let go of it.
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy in the order Android would, so each screen unregisters what
            // it registered.
            screen.pause().stop().destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        server.stop(0);
        for (Service service : services.values()) {
            service.onDestroy();
        }
        audio.onDestroy();
        cache.onDestroy();
        // The cache map and current playlist are static, so both are cleared here; otherwise the
        // next test would start with this test's state.
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
        Podcast_1590562788_db00a9bf97_PlaylistManager.setCurrentPlaylist(null);
    }

    private void announce(String source) {
        // Media info with a preparation delay of 0, so the shadow player prepares the source at
        // once with a DURATION-long track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    private void bindTo(Service service, String action) {
        services.put(service.getClass(), service);
        // Robolectric answers a bindService call with an equal intent by handing back this binder,
        // taken from the same instance that receives the started intents.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action, null, app, service.getClass()),
                new ComponentName(app, service.getClass()), service.onBind(null));
    }

    /** Runs what the app started, on the service instances, and its main looper until the condition holds. */
    void await(BooleanSupplier condition) throws Exception {
        // A ten-second wall-clock limit; between rounds the thread sleeps 10 ms so the download
        // and delete threads and the HTTP server can make progress.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // Each intent the app passed to startService goes to onStartCommand on the instance
            // for its class, with start id 1.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                if (!services.containsKey(type)) {
                    services.put(type, Robolectric.buildService(type).create().get());
                }
                services.get(type).onStartCommand(next, 0, 1);
            }
            // idle() runs only the main-looper tasks that are due now; delayed ones need playFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        fail("timed out");
    }

    Podcast_1590562788_db00a9bf97 openList() throws Exception {
        list = open(Podcast_1590562788_db00a9bf97.class, null);
        // Rows appear only once the playlist has loaded, so this waits for the load.
        await(() -> rows() > 0);
        return list;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    RecyclerView recycler() {
        return list.findViewById(R.id.recycler);
    }

    private int rows() {
        // The adapter holds one item more than there are tracks, so three tracks give a count of 4
        // and rows() returns 3; before the adapter is set it returns 0.
        return recycler().getAdapter() != null ? recycler().getAdapter().getItemCount() - 1 : 0;
    }

    private String row(int position, int line) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null.
        RecyclerView.ViewHolder holder = recycler().findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(line)).getText().toString();
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        await(() -> true);
    }

    /** Opens a row's context menu as a long press does and picks the item with the title. */
    private void choose(int position, int title) throws Exception {
        // The platform's context-menu class is internal and has to be built by reflection; the row
        // then fills it through createContextMenu, as a long press would.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(list);
        recycler().findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(app.getString(title))) {
                // The item is matched by its displayed title and handed to the list's
                // onContextItemSelected; the test fails if no item has that title.
                list.onContextItemSelected(menu.getItem(i));
                await(() -> true);
                return;
            }
        }
        fail("no " + app.getString(title) + " in the menu of row " + position);
    }

    private void awaitPlaying(int track) throws Exception {
        await(() -> audio.isPlaying() && audio.trackIndex == track);
    }

    private void playFor(long millis) {
        // Advances the main looper's clock by millis and runs what falls due, which is how the
        // shadow player's position moves and a track reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listShowsTheTracksAndItsControlsPlayThem() throws Exception {
        openList();
        // Three tracks from the string array give three rows, and row 1 shows the second title.
        assertEquals(3, rows());
        assertEquals("Episode 2: Questions and answers", row(1, android.R.id.text1));
        // A fresh list plays its first track once the player is bound.
        awaitPlaying(0);
        // Streaming from the context menu plays row 1 and marks the track STREAMING in the cache.
        choose(1, R.string.audio_context_menu_stream);
        awaitPlaying(1);
        assertEquals("Playing", row(1, android.R.id.text2));
        assertEquals(CacheItem.CacheStatus.STREAMING, cache.getStatus(tracks[1]));
        // The notification opens the list, which then plays nothing of itself.
        Notification notification = shadowOf(audio).getLastForegroundNotification();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Podcast_1590562788_db00a9bf97.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        click(list, R.id.pause);
        // Pausing from the footer changes both the player state and row 1's status line.
        assertEquals(AudioService.PlayerState.Paused, audio.getState());
        assertEquals("Paused", row(1, android.R.id.text2));
        click(list, R.id.play);
        awaitPlaying(1);
        click(list, R.id.next);
        awaitPlaying(2);
        click(list, R.id.prev);
        awaitPlaying(1);

        // After 5000 ms of looper time, the position is at least 5000.
        playFor(5000);
        assertTrue(audio.getPosition() >= 5000);
        // The footer's seek bar and time follow the player.
        SeekBar bar = list.findViewById(R.id.seekbar);
        assertEquals(DURATION, bar.getMax());
        // Only 4000 is required of the bar, a second below the position; its time label is the
        // bar's progress as formatted by TimeFormatter.
        assertTrue(bar.getProgress() >= 4000);
        assertEquals(TimeFormatter.formatMillis(bar.getProgress()),
                ((TextView) list.findViewById(R.id.time_current)).getText().toString());
        // Rewinding returns the position to under a second and stores 0 as the track's resume
        // point in the cache.
        choose(1, R.string.audio_context_menu_rewind);
        assertTrue(audio.getPosition() < 1000);
        assertEquals(0, cache.getProgress(tracks[1]));

        // Stopping takes the service out of the foreground, and the row shows the stopped cache
        // status.
        click(list, R.id.stop);
        assertEquals(AudioService.PlayerState.Stopped, audio.getState());
        assertTrue(shadowOf(audio).isForegroundStopped());
        assertEquals(app.getString(R.string.cache_status_stopped), row(1, android.R.id.text2));
    }

    @Test
    public void repeatModeDecidesWhatFollowsATrack() throws Exception {
        openList();
        awaitPlaying(0);
        // The choice is saved as "ONE_TRACK" under REPEAT_MODE in the preferences file named by
        // the prefix plus "SoundBoardActivity".
        shadowOf(list).clickMenuItem(R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", app.getSharedPreferences(X + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
        // 61 seconds runs past the 60-second track; with single repeat, track 0 starts again near
        // 0.
        playFor(DURATION + 1000);
        awaitPlaying(0);
        assertTrue(audio.getPosition() < 2000);

        shadowOf(list).clickMenuItem(R.id.repeat_mode_off);
        // With repeat off, the end of track 0 moves on to track 1.
        playFor(DURATION + 1000);
        awaitPlaying(1);
        click(list, R.id.next);
        awaitPlaying(2);
        // Off at the last track: the player stops.
        playFor(DURATION + 1000);
        await(() -> audio.getState() == AudioService.PlayerState.Stopped);

        shadowOf(list).clickMenuItem(R.id.repeat_mode_all);
        click(list, R.id.play);
        awaitPlaying(2);
        // Repeat-all wraps from the last track, index 2, to the first, index 0.
        playFor(DURATION + 1000);
        awaitPlaying(0);

        // The footer's repeat button goes from all to off, one track and all again, and says so.
        click(list, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.OFF, audio.getPlaylist().repeat);
        click(list, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getPlaylist().repeat);
        click(list, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeat);
    }

    @Test
    public void episodeScreenPlaysPausesSeeksAndShares() throws Exception {
        // The interstitial before an episode is InterstitialTest's.
        AppInitializer.getInstance().adNetworkEnabled.put("admob", false);
        // The row click records the start of the episode screen without creating it, so open()
        // builds that screen from the recorded intent.
        openList();
        awaitPlaying(0);
        recycler().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast_1590562788_db00a9bf97_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast_1590562788_db00a9bf97_Episode episode = open(Podcast_1590562788_db00a9bf97_Episode.class, intent);
        await(() -> true);
        assertEquals("Episode 2: Questions and answers", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        // Row 1 of three tracks shows as "2 of 3".
        assertEquals("2 of 3", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());

        click(episode, R.id.play);
        awaitPlaying(1);
        await(() -> episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        assertEquals("Streaming", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());

        SeekBar seekBar = episode.findViewById(R.id.seekbar);
        assertEquals(DURATION, seekBar.getMax());
        seekBar.setProgress(20000);
        // The listener is called with fromUser true, as a drag reports it, so the screen seeks the
        // player to 20000 ms, shown as "0:20".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        await(() -> audio.getPosition() >= 20000);
        assertTrue(audio.getPosition() < 21000);
        assertEquals("0:20", ((TextView) episode.findViewById(R.id.time_current)).getText().toString());

        click(episode, R.id.pause);
        assertEquals(AudioService.PlayerState.Paused, audio.getState());
        await(() -> episode.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertEquals("Paused", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
        // Pausing stores the position of at least 20000 as the track's resume point.
        assertTrue(cache.getProgress(tracks[1]) >= 20000);

        shadowOf(episode).clickMenuItem(R.id.share);
        Intent share = shadowOf(episode).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is "Listening to", the title, and the track's address.
        assertEquals("Listening to Episode 2: Questions and answers " + tracks[1], share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadAndPlayFromTheContextMenuGoesThroughTheCache() throws Exception {
        // With the admob entry off, a row click opens the episode at once instead of waiting for
        // an interstitial.
        AppInitializer.getInstance().adNetworkEnabled.put("admob", false);
        // A saved playlist of the local server's tracks stands for the list.
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Three tracks on the local server: the first and third download, and the middle one gets
        // 404.
        String track = address + "/episode-1.mp3";
        Playlist.Builder builder = new Playlist.Builder(app);
        builder.playlistId = X + "Podcast_1590562788_db00a9bf97_Episode";
        builder.items = new ArrayList<>();
        String second = address + "/episode-2.mp3";
        for (String uri : new String[]{track, address + "/missing.mp3", second}) {
            AudioItem.Builder item = new AudioItem.Builder();
            item.uri = uri;
            item.title = "Local episode";
            builder.items.add(item.build());
        }
        // Saved under PLAYLIST_FILE, the playlist is what the list loads instead of the track
        // settings.
        new Playlist.Store(builder.build()).save(app, PLAYLIST_FILE);

        openList();
        assertEquals("Local episode", row(0, android.R.id.text1));
        // Loaded from its file, the list leaves the player alone.
        assertEquals(AudioService.PlayerState.Stopped, audio.getState());

        // The player may open the download as soon as it is in, so its file is announced first.
        String path = new File(cache.getCacheDirPath(), AudioCacheMap.emptyMap.makeFilePath(track)).getPath();
        // The downloaded file's path in the cache directory is announced, so the player can
        // prepare it.
        announce(path);
        choose(0, R.string.audio_context_menu_download_and_play);
        await(() -> cache.isReady(track));
        assertEquals(path, cache.getFilePath(track));
        // 5000 bytes, as the server sent.
        assertEquals(5000, new File(path).length());
        awaitPlaying(0);
        assertTrue(audio.isPlayingLocalFile());
        assertEquals(CacheItem.CacheStatus.PLAYING, cache.getStatus(track));

        // Downloaded, the track offers to delete the download and no longer to download it.
        choose(0, R.string.audio_context_menu_delete);
        // The file goes on the delete task's thread, and the toast only with its DELETED broadcast.
        String deleted = app.getString(R.string.downloaded_file_deleted);
        await(() -> !new File(path).exists() && deleted.equals(ShadowToast.getTextOfLatestToast()));

        // The episode screen says why its download failed.
        recycler().findViewHolderForAdapterPosition(1).itemView.performClick();
        Podcast_1590562788_db00a9bf97_Episode episode = open(Podcast_1590562788_db00a9bf97_Episode.class,
                shadowOf(list).getNextStartedActivity());
        await(() -> true);
        shadowOf(episode).clickMenuItem(R.id.download);
        TextView status = episode.findViewById(R.id.status_text);
        // The expected status is the error message wrapping the HTTP error text, built from the
        // code 404 and the reason phrase "Not Found".
        String message = app.getString(R.string.error_message, app.getString(R.string.download_error_http, 404, "Not Found"));
        await(() -> status.getText().toString().equals(message));

        // Downloaded while the player is on another track, an episode keeps its own resume point
        // and offers to delete the download.
        playFor(3000);
        assertTrue(audio.getPosition() >= 3000);
        int resume = cache.getProgress(second);
        recycler().findViewHolderForAdapterPosition(2).itemView.performClick();
        Podcast_1590562788_db00a9bf97_Episode third = open(Podcast_1590562788_db00a9bf97_Episode.class,
                shadowOf(list).getNextStartedActivity());
        await(() -> true);
        shadowOf(third).clickMenuItem(R.id.download);
        await(() -> cache.isReady(second));
        // Finishing the download leaves that resume point as it was, and the screen's options menu
        // then shows delete.
        assertEquals(resume, cache.getProgress(second));
        assertTrue(shadowOf(third).getOptionsMenu().findItem(R.id.delete).isVisible());
    }

    @Test
    public void sharesATrackFromItsContextMenu() throws Exception {
        openList();
        choose(2, R.string.audio_context_menu_share);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is plain text, built as on the episode screen but for row 2.
        assertEquals("text/plain", share.getType());
        assertEquals("Listening to Episode 3: Looking ahead " + tracks[2], share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTrackThatCannotBePlayedIsReportedOnTheList() throws Exception {
        // Preparing track 1 now throws an IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tracks[1]), new IOException("gone"));
        openList();
        choose(1, R.string.audio_context_menu_stream);
        await(() -> !broadcasts.isEmpty());
        // The failed play leaves the player stopped, and the ERROR broadcast's message names the
        // track's title, which the list also shows as its track title.
        assertEquals(AudioService.PlayerState.Stopped, audio.getState());
        String message = app.getString(R.string.error_unable_to_play, "Episode 2: Questions and answers");
        assertEquals(message, broadcasts.get(0).getStringExtra(X + "extra.ERROR_MESSAGE"));
        assertEquals(message, ((TextView) list.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void pausesForAnAdAndPlaysOnlyTheTrackItPaused() throws Exception {
        openList();
        awaitPlaying(0);
        // Started as an ad would start it: the player pauses track 0 and broadcasts PAUSED with
        // that item.
        app.startService(new Intent(X + "audio.action.PAUSE_IF_PLAYING", null, app, AudioService.class));
        await(() -> !broadcasts.isEmpty());
        AudioItem paused = broadcasts.get(0).getParcelableExtra(X + "extra.AUDIO_ITEM");
        assertEquals(tracks[0], paused.uri);
        assertTrue(audio.isPaused());

        Intent resume = new Intent(X + "audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
        // Resuming names an item; naming track 1, which was not the one paused, leaves the player
        // paused.
        app.startService(new Intent(resume).putExtra(X + "extra.AUDIO_ITEM", audio.getPlaylist().getItem(1)));
        await(() -> true);
        assertTrue(audio.isPaused());
        // Naming the paused item resumes track 0.
        app.startService(new Intent(resume).putExtra(X + "extra.AUDIO_ITEM", paused));
        awaitPlaying(0);

        // Asked while nothing plays, it answers with no track.
        click(list, R.id.stop);
        // Asked once the player has stopped, it still answers, with a second PAUSED broadcast that
        // carries no item.
        app.startService(new Intent(X + "audio.action.PAUSE_IF_PLAYING", null, app, AudioService.class));
        await(() -> broadcasts.size() == 2);
        assertFalse(broadcasts.get(1).hasExtra(X + "extra.AUDIO_ITEM"));
    }

    @Test
    public void anEmptySavedPlaylistIsALoadingError() throws Exception {
        // A zero-byte playlist file, loaded through the manager's load intent, ends in the
        // ERROR_LOADING status.
        Files.write(app.getFileStreamPath(PLAYLIST_FILE).toPath(), new byte[0]);
        app.startService(Podcast_1590562788_db00a9bf97_PlaylistManager.buildLoadIntent(app, PLAYLIST_FILE));
        await(() -> Podcast_1590562788_db00a9bf97_PlaylistManager.readStatus(app) == PlaylistStatus.ERROR_LOADING);
    }

    @Test
    public void aStaleSavedPlaylistIsBuiltAgainFromTheTrackSettingsAndSaved() throws Exception {
        Playlist.Builder builder = new Playlist.Builder(app);
        builder.playlistId = X + "Podcast_1590562788_db00a9bf97_Episode";
        new Playlist.Store(builder.build()).save(app, PLAYLIST_FILE);
        File file = app.getFileStreamPath(PLAYLIST_FILE);
        // Two days in milliseconds, 2 × 86,400,000 = 172,800,000; the saved playlist has no items
        // and its timestamp is moved back by that much.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Files.write(file.toPath(), saved.put("timestamp", twoDaysAgo).toString().getBytes(StandardCharsets.UTF_8));

        openList();
        // The list shows the three tracks from the string array, not the empty saved list.
        assertEquals(3, rows());
        assertEquals("Episode 1: Getting started", row(0, android.R.id.text1));
        await(() -> Podcast_1590562788_db00a9bf97_PlaylistManager.readStatus(list) == PlaylistStatus.SAVED);
        saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Once the status reads SAVED, the file holds the three items and a timestamp newer than
        // the one written.
        assertEquals(3, saved.getJSONArray("items").length());
        assertTrue(saved.getLong("timestamp") > twoDaysAgo);
        // A list that has a saved file can be refreshed.
        assertNotNull(shadowOf(list).getOptionsMenu().findItem(R.id.refresh));
    }

    @Test
    public void settingsScreenChoosesHowTracksArePlayed() throws Exception {
        openList();
        shadowOf(list).clickMenuItem(R.id.preferences);
        Intent intent = shadowOf(list).getNextStartedActivity();
        PodcastPreferences preferences = open(PodcastPreferences.class, intent);
        MivorioPreferencesFragment fragment = (MivorioPreferencesFragment)
                preferences.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference playerType = (ListPreference) fragment.findPreference("player_type");
        // The player type starts as STREAM; setting the list preference to "DOWNLOAD" is read back
        // as DOWNLOAD.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getPlayerType(app));
        playerType.setValue("DOWNLOAD");
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getPlayerType(app));
    }

    @Test
    public void aPlayThatFindsNoPlaylistHasTheManagerLoadItFirst() throws Exception {
        // As when a download finishes after the list has gone: the player holds no playlist.
        Playlist.Builder builder = new Playlist.Builder(app);
        builder.playlistId = X + "Podcast_1590562788_db00a9bf97_Episode";
        builder.items = new ArrayList<>();
        for (String track : tracks) {
            AudioItem.Builder item = new AudioItem.Builder();
            item.uri = track;
            builder.items.add(item.build());
        }
        Playlist saved = builder.build();
        new Playlist.Store(saved).save(app, PLAYLIST_FILE);
        // The pending intent asks the player to play index 1 of the saved playlist, sent with no
        // list screen open.
        Podcast_1590562788_db00a9bf97.createPlayPendingIntent(app, saved, 1, "Episode 2", 7).send();
        awaitPlaying(1);
        // The player ends up holding a playlist that matches the saved one and plays its second
        // track.
        assertTrue(audio.getPlaylist().matches(saved));
        assertEquals(tracks[1], audio.getCurrentItem().uri);
    }
}
