/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome through local broadcasts. Each step records its status in a volatile field
 * and in private shared preferences, so the static helpers can tell other components what the
 * worker last did. A load reads a stored playlist, checks its age and makes it the shared current
 * playlist. An expand adds tracks from string-array resources to that playlist and can then save
 * it, while a save writes the current playlist to a file. A cancel request is acted on as soon as
 * it arrives, by setting a flag and signalling the active store or expander, and the worker checks
 * these once a load or expansion returns.
 */
package com.mivorio.dev711371.app839063;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast_1590562788_db00a9bf97_PlaylistManager extends IntentService {
    /**
     * Shared by every instance in the process. It is read or replaced by getCurrentPlaylist,
     * setCurrentPlaylist, a successful load and a successful expand, and expand and save act on
     * whatever it holds when their request runs.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status. setStatus keeps it equal to the persisted value, and
     * broadcastError and the not-loaded broadcast report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The store and expander in use are kept in fields so that onStartCommand and onDestroy,
     * running on the main thread, can signal them. They are volatile because the worker thread
     * assigns them.
     */
    private volatile Playlist.Store playlistStore;
    private volatile Playlist.Expander playlistExpander;
    /**
     * Set only by a cancel request in onStartCommand. The worker checks it after loading and
     * before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate, so every broadcast helper relies on onCreate having run, which the
     * service lifecycle ensures before onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Actions and broadcasts share this prefix, which is exposed through getActionPrefix. Extras
     * use the separate EXTRA_PREFIX, so receivers must read values with the extra constants.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.";

    private static final String EXTRA_PREFIX = "com.mivorio.dev711371.app839063.PlaylistManager.";

    /**
     * Names the private preferences file holding the status under the key PLAYLIST_MANAGER_STATUS.
     * readStatus opens the same file from any context.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";

    private static final String PLAYLIST_MANAGER_STATUS = "STATUS";

    // One day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * The name passed to IntentService labels the worker thread on which onHandleIntent runs.
     */
    public Podcast_1590562788_db00a9bf97_PlaylistManager() {
        super("Podcast_1590562788_db00a9bf97_PlaylistManager");
    }

    /**
     * Builds a load request with a maximum age of 0, which loadPlaylist treats as no age limit, so
     * a file of any age loads as FRESH. A load intent without this extra falls back to one day.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent;
        intent = new Intent(ACTION_LOAD, null, context, Podcast_1590562788_db00a9bf97_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist stored under the given file name.
     *
     * @param filename filename of the stored playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // Stays null on every path except a fresh, uncancelled, non-empty read. The caller treats
        // null as not loaded and reads the reason from status.
        Playlist playlist = null;
        // Assigned to the field before loading, so a cancel request arriving meanwhile can mark
        // this store CANCELLED.
        playlistStore = new Playlist.Store();
        if (playlistStore != null) {
            try {
                // The time is taken before reading, so the age is measured from when the load
                // began.
                long now = System.currentTimeMillis();
                // Read the playlist.  If the playlist file cannot be found,
                // this throws a FileNotFoundException.
                playlistStore.load(this, filename);
                // Load does not throw on cancellation, so the store state must be checked; the
                // caller sets the cancelled status, and an empty file is a loading error.
                if (playlistStore.isCancelled() || playlistStore.state == Playlist.Store.State.EMPTY) {
                    // Cancelled or nothing read: return without a playlist.
                    if (playlistStore.state == Playlist.Store.State.EMPTY) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Check that this file is not too old, and return without a
                // playlist if it is.
                long ageMilliseconds = now - playlistStore.timestamp;
                // A positive limit rejects both old files and timestamps in the future. With the
                // one-day limit of 86,400,000 ms, a file stamped two days ago has an age of
                // 172,800,000 and is STALE, while a limit of 0 or less skips the check.
                if (maxAgeMilliseconds > 0 &&
                        (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
                    // Too old.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Create the playlist from the data retrieved from the file.
                    playlist = new Playlist(playlistStore, this);
                    // FRESH is set and the audio service is told before the caller broadcasts the
                    // load result.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                // No playlist file found.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                // Some other problem found (most likely a problem reading the file).
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a context can ask about the
     * worker's state without reaching the service instance. It yields UNKNOWN when the preferences
     * or the key are absent, and valueOf throws IllegalArgumentException if the stored text names
     * no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context
                .MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PLAYLIST_MANAGER_STATUS)) {
                String playlistManagerStatus = preferences.getString(PLAYLIST_MANAGER_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(playlistManagerStatus);
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename sets ERROR_SAVING and broadcasts an error
     * without touching the store. Success sets SAVED and broadcasts PLAYLIST_SAVED, and an
     * IOException sets ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING also tells onDestroy not to mark the store cancelled while this write is under
        // way.
        setStatus(PlaylistStatus.SAVING);
        // Store the playlist.
        playlistStore = new Playlist.Store(playlist);
        if (playlistStore == null) {
            return;
        }
        try {
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The single place status changes. It updates the field and persists the same value, so
     * readStatus and the static helpers see the worker's latest step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PLAYLIST_MANAGER_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String playlistManagerStatus = status.name();
                editor.putString(name, playlistManagerStatus);
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step or broadcast that depends on it.
                editor.commit();
            }
        }
    }

    /**
     * Reports the status field as it stands, so each caller sets the failing status first. The
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, so they reflect the last step written even if the
     * service has since been destroyed.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On destruction, a store still loading or saving is told to stop, except while the
        // service status is SAVING, which lets a save in progress continue. A pending or running
        // expander is cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.state == Playlist.Store.State.LOADING ||
                    playlistStore.state == Playlist.Store.State.SAVING) {
                playlistStore.state = Playlist.Store.State.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.state == Playlist.Expander.State.PENDING ||
                    playlistExpander.state == Playlist.Expander.State.RUNNING) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    // This method runs on a separate worker thread.
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents here one at a time, so a load, an expand and a save never
        // run together within this service.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before validating, so status readers see the request as
                // started even if it then fails at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day, while buildLoadIntent sends 0 to turn
                // the age check off.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                // Cancellation is checked before the result. A playlist that finished loading
                // after a cancel request is still reported as CANCELLED_LOADING and is not stored.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                        ((playlistExpander != null && playlistExpander.isCancelled()))) {
                    // Handle cancellation.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        // Store a reference to the loaded playlist.
                        if (playlist != null) {
                            Intent loadCompletedIntent = new Intent();
                            loadCompletedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                            loadCompletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist gets the one just loaded.
                            currentPlaylist = playlist;
                            loadCompletedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadCompletedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadCompletedIntent);
                        }
                    } else {
                        Intent loadCompletedIntent = new Intent();
                        loadCompletedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        loadCompletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status set inside loadPlaylist, such as NOT_FOUND, STALE or
                        // ERROR_LOADING, tells receivers why no playlist came back.
                        loadCompletedIntent.putExtra(EXTRA_STATUS, status.name());
                        loadCompletedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(loadCompletedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the shared current playlist, so a load or setCurrentPlaylist
                // must have supplied one first.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;
                // The four extras must name string-array resources whose entries line up track by
                // track. A missing extra yields 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so saving can still be requested and
                // savePlaylist then reports ERROR_SAVING. Only an empty filename turns saving off
                // here.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;
                // A cancel already received ends the request before any resource is read, and the
                // error carries the source playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    // Reported once; nothing was expanded.
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Assigned to the field before tracks are added, so a cancel request can
                        // reach it during expansion. The source playlist's id, title and metadata
                        // are copied onto it.
                        playlistExpander = new Playlist.Expander(playlist.id, playlist.title);
                        if (playlistExpander != null) {
                            String[] localAudioFiles = resources.getStringArray(filesResId);
                            String[] localAudioTitles = resources.getStringArray(titlesResId);
                            String[] localAudioDescriptions = resources.getStringArray(descResId);
                            String[] localAudioTrackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.description = playlist.description;
                            playlistExpander.imageUrl = playlist.imageUrl;
                            playlistExpander.author = playlist.author;
                            playlistExpander.link = playlist.link;
                            expandedPlaylist = playlistExpander.addTracks(localAudioFiles, localAudioTitles,
                                    localAudioDescriptions, localAudioTrackTypes).build();
                        }
                    }
                }

                // Checked before the result is used, so an expansion cancelled while running
                // reports CANCELLED_EXPANDING even if build returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    // Handle cancellation.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service and the broadcast below both get the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Store a reference to the expanded playlist.
                        if (expandedPlaylist != null) {
                            Intent expandedCompletedIntent = new Intent();
                            expandedCompletedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            expandedCompletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with loading, the shared playlist becomes the expanded one before
                            // the broadcast, so receivers and the save below see it.
                            currentPlaylist = expandedPlaylist;
                            expandedCompletedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedCompletedIntent);
                        }

                        if (saveAfterExpanding) {
                            // Runs after the expanded broadcast, so PLAYLIST_SAVED or an error
                            // follows it, and the status ends as SAVED or ERROR_SAVING rather than
                            // EXPANDED.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the shared current playlist is at this moment. savePlaylist
                // handles a null playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag and signals reach the worker through volatile fields. stopSelf then
                // asks the system to stop the service, which leads to onDestroy cancelling
                // anything still running.
                cancelled = true;
                // Stop the playlist store, if necessary.
                if (playlistStore != null) {
                    // Signal to the playlist store to stop saving to or
                    // loading a playlist.
                    playlistStore.state = Playlist.Store.State.CANCELLED;
                }
                // Stop the playlist expansion, if necessary.
                if (playlistExpander != null) {
                    // Signal to stop expanding the playlist.
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // Every intent, including a cancel, is still passed on and queued, so onHandleIntent later
        // receives the cancel and does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
