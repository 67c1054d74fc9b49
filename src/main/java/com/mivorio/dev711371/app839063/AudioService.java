/*
 * Runs audio playback as a started and bound service. onStartCommand dispatches the actions to
 * handlePlay, pause, stop or the playlist's next and previous, and play resets or creates the
 * MediaPlayer and prepares it asynchronously. onPrepared then calls resume, which starts the
 * player, moves the service to the foreground and starts once-a-second position broadcasts that
 * end when the state leaves Playing. Every state change goes through setState, which copies the
 * state into the playlist and broadcasts it, and through setCacheStatus, which records status and
 * position in the bound AudioCacheService. A PLAY for a playlist not yet held fires its load
 * intent and waits, and the static onPlaylistLoaded finishes that PLAY on the main thread through
 * the instance field.
 */
package com.mivorio.dev711371.app839063;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a playlist with the platform MediaPlayer. Screens bind it and start it with the actions
 * below; it answers with local broadcasts. A downloaded track is played from the audio cache's
 * file, any other remote track is streamed. While it plays it keeps a notification that opens the
 * podcast list.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Stopped means no track is prepared, Preparing lasts from play until onPrepared, and Paused
     * keeps the prepared player so resume can go on from its position.
     */
    public enum PlayerState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    /**
     * Prefixes every action, broadcast and extra name below, so they all sit under the package
     * name.
     */
    private static final String PREFIX = "com.mivorio.dev711371.app839063.";
    /**
     * Start-command actions, each handled by one branch of onStartCommand.
     */
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREV = PREFIX + "audio.action.PREV";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PAUSE_IF_PLAYING = PREFIX + "audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";
    /**
     * Local broadcasts, each sent with CATEGORY_DEFAULT added by broadcast(). STATE_CHANGED
     * carries STATE, PLAYER_TYPE and CURRENT_ITEM, and POSITION_CHANGED carries SEEK_POSITION and
     * FILE.
     */
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    /** The answer to PAUSE_IF_PLAYING; it carries the paused track when one was paused. */
    static final String BROADCAST_PAUSED = PREFIX + "broadcast.PAUSED";
    /**
     * TRACK_INDEX, PLAYER_TYPE, SEEK_TO, PLAYLIST_ID and PLAYLIST_LOAD_INTENT are read from PLAY
     * intents, and AUDIO_ITEM from PLAY_IF_PAUSED. The rest are written into broadcasts.
     */
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_FILE = PREFIX + "extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";
    private static final String CHANNEL_ID = "audio_player";
    /**
     * Period of positionReporter: one POSITION_CHANGED broadcast per 1000 ms while playing.
     */
    private static final long POSITION_INTERVAL_MILLIS = 1000;

    /** The running service, for the playlist manager's calls; touched on the main thread only. */
    private static AudioService instance;

    /**
     * Taken from PLAY intents and echoed in every STATE_CHANGED broadcast. Nothing in this class
     * branches on it.
     */
    public int playerType;
    /** The index of the track in the player, or -1. */
    public int trackIndex = -1;
    /**
     * Copied into playlist.state by setState and setPlaylist.
     */
    private PlayerState state = PlayerState.Stopped;
    private Playlist playlist;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next reset or error. While it is false, getPosition
     * gives -1, getDuration gives 0, and seekTo and resume do nothing.
     */
    private boolean prepared;
    /**
     * Set by play when the track has no cached file and a remote uri, so it is played straight
     * from the network. It chooses STREAMING over PLAYING as the cache status.
     */
    private boolean streaming;
    /**
     * Millisecond position that onPrepared seeks to. Only values above 0 are applied, so -1 and 0
     * both start at the beginning.
     */
    private int seekOnPrepare = -1;
    /**
     * Starts as true, so a waiting PLAY plays as soon as its playlist arrives, unless
     * setPlayOnLoad(false) was called.
     */
    private boolean playOnLoad = true;
    /** Set while a PLAY waits for its playlist to be loaded by the playlist manager. */
    private boolean loading;
    /**
     * Id the waiting PLAY asked for. Null accepts whichever playlist is loaded next (see
     * isAwaiting).
     */
    private String awaitedPlaylistId;
    /**
     * Track and seek the waiting PLAY asked for; onPlaylistLoaded passes them to play.
     */
    private int awaitedTrack = -1;
    private int awaitedSeek = -1;
    /**
     * Non-null only while the cache service is connected. Binding finishes after onCreate, so
     * every use checks for null.
     */
    private AudioCacheService cache;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean cacheBound;
    private Handler handler;
    private LocalBroadcastManager broadcastManager;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a LocalBinder yields the service reference. Any other binder leaves cache null,
            // and the caching steps are then skipped.
            if (binder instanceof LocalBinder) {
                cache = (AudioCacheService) ((LocalBinder) binder).serviceReference.get();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    /**
     * Reposts itself every POSITION_INTERVAL_MILLIS while the state is Playing. The first run
     * after the state changes does not repost, so the loop ends by itself.
     */
    private final Runnable positionReporter = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.Playing) {
                Intent intent = broadcast(BROADCAST_POSITION_CHANGED);
                intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
                // FILE is the current item's uri, so a listener can match the position to the
                // track it shows.
                intent.putExtra(EXTRA_FILE, getCurrentItem().uri);
                broadcastManager.sendBroadcast(intent);
                handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
            }
        }
    };

    /**
     * A playlist the manager has read from its file: a PLAY that waited for it goes on.
     */
    static void onPlaylistLoaded(final Playlist loaded) {
        // Posted to the main looper, so the check and the play run on the main thread whatever
        // thread the manager calls from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                // A playlist no PLAY waits for, or one with another id, is ignored. On a match,
                // loading is cleared first, so a second delivery of the same list does not play
                // again.
                if (service != null && service.isAwaiting(loaded)) {
                    service.loading = false;
                    service.setPlaylist(loaded);
                    if (service.playOnLoad) {
                        service.play(service.awaitedTrack, service.awaitedSeek);
                    }
                }
            }
        });
    }

    /**
     * The manager has built the list anew, and its screen hands the new list over; a PLAY that
     * waited for a saved list of it waits no more.
     */
    static void onPlaylistExpanded(final Playlist expanded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                if (service != null && service.isAwaiting(expanded)) {
                    // Only ends the wait: the playlist is neither installed here nor played.
                    service.loading = false;
                }
            }
        });
    }

    /**
     * True when a PLAY is waiting and the candidate matches. For example, an awaited id "a"
     * accepts a playlist with id "a" and rejects "b", and a null awaited id accepts any non-null
     * playlist.
     */
    private boolean isAwaiting(Playlist candidate) {
        return loading && candidate != null
                && (awaitedPlaylistId == null || awaitedPlaylistId.equals(candidate.id));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published for the static playlist callbacks; onDestroy clears it only while it still
        // points here.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Notification channels exist from API 26. IMPORTANCE_LOW shows the player notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // BIND_AUTO_CREATE creates the cache service if it is not running. cache stays null until
        // cacheConnection is called back.
        cacheBound = bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class),
                cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Removes pending position reports before the player is released.
        handler.removeCallbacks(positionReporter);
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        // Leaves instance alone if a newer service has already set it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get this service through the LocalBinder wrapper, the same way this service gets
        // AudioCacheService.
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the method only returns.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            handlePlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                // next(MANUAL) gives the index to play. play changes nothing when that index has
                // no item.
                play(playlist.next(Playlist.Advance.MANUAL), -1);
            }
        } else if (ACTION_PREV.equals(action)) {
            if (playlist != null) {
                // previous moves the playlist's current index, and that track is then played from
                // its start.
                playlist.previous();
                play(playlist.getCurrentIndex(), -1);
            }
        } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
            // The reply is sent whether or not anything was paused. AUDIO_ITEM is added only when
            // a track was playing, so a receiver can tell the two cases apart and later pass the
            // item back with PLAY_IF_PAUSED.
            Intent reply = broadcast(BROADCAST_PAUSED);
            if (state == PlayerState.Playing) {
                reply.putExtra(EXTRA_AUDIO_ITEM, getCurrentItem());
                pause();
            }
            broadcastManager.sendBroadcast(reply);
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // Resumes only if the service is still paused on that same track, so a track that
            // changed in the meantime is not restarted.
            if (state == PlayerState.Paused && AudioItem.areSame(item, getCurrentItem())) {
                resume(-1);
            }
        }
        // START_NOT_STICKY: the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    /**
     * Plays the TRACK_INDEX track of the playlist, from SEEK_TO when given; the paused track
     * resumes. Without the playlist named by PLAYLIST_ID, the PLAYLIST_LOAD_INTENT has the
     * playlist manager load it first.
     */
    private void handlePlay(Intent intent) {
        // Keeps the previous player type when the extra is absent.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        // Without TRACK_INDEX, the playlist's current index is used, or -1 when there is no
        // playlist.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
        int seek = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        // Loads when a load intent is given and either there is no playlist or PLAYLIST_ID names
        // another one. A PLAY with no id while a playlist is held plays that playlist directly.
        if (loadIntent != null && (playlist == null || (playlistId != null && !playlistId.equals(playlist.id)))) {
            loading = true;
            awaitedPlaylistId = playlistId;
            awaitedTrack = index;
            awaitedSeek = seek;
            try {
                // The loaded list comes back through onPlaylistLoaded, which carries on this PLAY
                // with the saved track and seek.
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled load intent means no playlist will arrive, so the wait ends and an
                // error is reported.
                loading = false;
                reportError(getString(R.string.error_no_playlist));
            }
            return;
        }
        if (playlist == null) {
            reportError(getString(R.string.error_no_playlist));
        } else if (state == PlayerState.Paused && (index == trackIndex || index == -1)) {
            resume(seek);
        } else {
            // A missing index (-1) falls back to the first track when the playlist has any.
            play(index == -1 && playlist.size() > 0 ? 0 : index, seek);
        }
    }

    /**
     * Switches the player to the playlist's track at index. It saves the leaving track's position,
     * reuses or creates the player, picks a source and prepares asynchronously, and onPrepared or
     * onError finishes the step. Returns with no change when the playlist has no item at index.
     */
    private void play(int index, int seek) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        handler.removeCallbacks(positionReporter);
        // The track that leaves the player keeps the position it was left at.
        if (state != PlayerState.Stopped) {
            // Runs before reset and before trackIndex moves, so getCurrentItem and getPosition
            // still refer to the leaving track.
            setCacheStatus(CacheItem.CacheStatus.STOPPED);
        }
        // One MediaPlayer serves the whole service. reset returns it to the idle state so a new
        // data source can be set.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
        }
        // Until onPrepared, position reads -1 and duration 0.
        prepared = false;
        playlist.setCurrentIndex(index);
        trackIndex = index;
        seekOnPrepare = seek;
        // A ready cache entry is used only if its file is still on disk; otherwise the track falls
        // back to its own uri.
        String cachedPath = cache != null && cache.isReady(item.uri) ? cache.getFilePath(item.uri) : null;
        if (cachedPath != null && !new File(cachedPath).exists()) {
            cachedPath = null;
        }
        // A remote track with a cached file counts as local, not streaming.
        streaming = cachedPath == null && item.isRemote();
        // The track and text broadcasts go out before the Preparing state, so listeners already
        // know the new track when the state changes.
        broadcastManager.sendBroadcast(broadcast(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
        broadcastManager.sendBroadcast(broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
        setState(PlayerState.Preparing);
        try {
            // Source order: cached file, remote uri, bundled asset, then any other uri opened
            // through the context. For an asset with audioFolder "audio" and uri "ep1.mp3", the
            // path opened is "audio/ep1.mp3".
            if (cachedPath != null) {
                player.setDataSource(cachedPath);
            } else if (item.isRemote()) {
                player.setDataSource(item.uri);
            } else if (item.isAsset()) {
                String folder = playlist.audioFolder;
                try (AssetFileDescriptor fd = getAssets().openFd(
                        folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                player.setDataSource(this, Uri.parse(item.uri));
            }
            // Set before prepareAsync, since MediaPlayer applies the stream type at preparation.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; onPrepared or onError follows later.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A failed setDataSource or openFd leaves the player reset, the state Stopped and an
            // error naming the track.
            player.reset();
            setState(PlayerState.Stopped);
            reportError(getString(R.string.error_unable_to_play, item.title));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Only positive positions seek, so -1 and 0 both start at the beginning.
        if (seekOnPrepare > 0) {
            mp.seekTo(seekOnPrepare);
        }
        // Passes -1 because any start position was applied just above.
        resume(-1);
    }

    /**
     * Starts the prepared player, seeking first when seek is 0 or more. It is called after a fresh
     * prepare, for a PLAY on the paused track, and for PLAY_IF_PAUSED. It does nothing while the
     * player is not prepared.
     */
    private void resume(int seek) {
        if (!prepared) {
            return;
        }
        if (seek >= 0) {
            player.seekTo(seek);
        }
        player.start();
        setState(PlayerState.Playing);
        setCacheStatus(streaming ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
        // Keeps the service in the foreground, with its notification, for as long as it plays.
        startForeground(R.id.audio_player_notification, buildNotification());
        // Removing before posting keeps a single report loop even after repeated resumes.
        handler.removeCallbacks(positionReporter);
        handler.post(positionReporter);
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
            setCacheStatus(CacheItem.CacheStatus.PAUSED);
            // Leaves the foreground but keeps the notification. It is reposted with the paused
            // look and is no longer ongoing.
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .notify(R.id.audio_player_notification, buildNotification());
        }
    }

    private void stop() {
        // A player that is already stopped is not reset, but stopSelf still runs, so STOP always
        // ends the started service.
        if (state != PlayerState.Stopped) {
            // Saved before reset, so the position is read from the still-prepared player.
            setCacheStatus(CacheItem.CacheStatus.STOPPED);
            player.reset();
            prepared = false;
            setState(PlayerState.Stopped);
        }
        handler.removeCallbacks(positionReporter);
        stopForeground(true);
        // Ends the started service; it lives on while screens stay bound to it.
        stopSelf();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Taken before play moves trackIndex to the next track.
        AudioItem finished = getCurrentItem();
        // A result of -1 means no track follows, and the service stops.
        int next = playlist != null ? playlist.next(Playlist.Advance.AUTOMATIC) : -1;
        if (next != -1) {
            play(next, -1);
        } else {
            stop();
        }
        // A finished track starts from the beginning next time.
        if (cache != null) {
            // Runs after play or stop, which saved the finished track's end position, so this 0
            // replaces it.
            cache.setProgress(finished.uri, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset takes the player from the error state back to idle for the next play. Returning
        // true marks the error as handled, so MediaPlayer does not call onCompletion as well.
        mp.reset();
        prepared = false;
        handler.removeCallbacks(positionReporter);
        setState(PlayerState.Stopped);
        // prepared is already false here, so setCacheStatus stores only ERROR and keeps the last
        // saved position.
        setCacheStatus(CacheItem.CacheStatus.ERROR);
        stopForeground(true);
        reportError(getString(R.string.error_unable_to_play, getCurrentItem().title));
        return true;
    }

    private Intent broadcast(String action) {
        Intent intent = new Intent(action);
        // Every category of an intent must be in a receiver's filter, so receivers must list
        // CATEGORY_DEFAULT to get these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Single point for state changes: it updates the playlist's copy and broadcasts STATE_CHANGED.
     */
    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.state = newState;
        }
        Intent intent = broadcast(BROADCAST_STATE_CHANGED);
        // Sent as the enum's name; PlayerState.valueOf turns it back.
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, getCurrentItem());
        broadcastManager.sendBroadcast(intent);
    }

    private void reportError(String message) {
        broadcastManager.sendBroadcast(broadcast(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    /**
     * Keeps the audio cache's record of the track in step with the player, with the position it
     * is at.
     */
    private void setCacheStatus(CacheItem.CacheStatus status) {
        AudioItem item = getCurrentItem();
        // Skipped when the cache is not connected or the item is disabled.
        if (cache != null && !item.isDisabled()) {
            int position = getPosition();
            // A position is stored only from a prepared player. Otherwise only the status changes,
            // so a failed track keeps its last saved position.
            if (position >= 0) {
                cache.setProgressWithStatus(item.uri, position, status);
            } else {
                cache.setStatus(item.uri, status);
            }
        }
    }

    private Notification buildNotification() {
        // Tapping the notification opens this screen with fromNotification set. CLEAR_TOP and
        // SINGLE_TOP bring an existing instance forward instead of stacking a new one.
        Intent open = new Intent(this, Podcast_1590562788_db00a9bf97.class);
        open.putExtra("fromNotification", true);
        open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Rebuilt on every resume and pause. The icon and the ongoing flag follow the state, the
        // title is the track's, and the text is the playlist's title.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlayerState.Playing ? android.R.drawable.ic_media_play
                        : android.R.drawable.ic_media_pause)
                .setContentTitle(getTitle())
                .setContentText(playlist != null ? playlist.title : null)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(state == PlayerState.Playing)
                .setShowWhen(false)
                .build();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playlist takes the player's state.
     */
    public void setPlaylist(Playlist playlist) {
        // trackIndex is not changed, so getCurrentItem reads the same index from the new list.
        this.playlist = playlist;
        if (playlist != null) {
            // The new list takes the service's current state, for example Playing while a track
            // plays.
            playlist.state = state;
        }
    }

    /**
     * Whether a PLAY that waits for its playlist plays once the playlist is loaded.
     */
    public void setPlayOnLoad(boolean playOnLoad) {
        this.playOnLoad = playOnLoad;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeat = repeatMode;
        }
    }

    public Playlist.ShuffleMode getDefaultShuffleMode() {
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREV;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /**
     * The track in the player, or the empty item when there is none.
     */
    public AudioItem getCurrentItem() {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item : AudioItem.empty();
    }

    public boolean hasTrack() {
        return playlist != null && playlist.isValidIndex(trackIndex);
    }

    /**
     * The title of the track in the player, or the no-track text.
     */
    public String getTitle() {
        return hasTrack() ? getCurrentItem().title : getString(R.string.no_track);
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * The position in milliseconds, or -1 when no track is prepared.
     */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int millis) {
        // Seeks before onPrepared are dropped; a start position has to come through SEEK_TO
        // instead.
        if (prepared) {
            player.seekTo(millis);
        }
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isStreaming() {
        // streaming keeps the last track's value after a stop, so the state is checked too.
        return streaming && state != PlayerState.Stopped;
    }

    public boolean isPlayingLocalFile() {
        return !streaming && state != PlayerState.Stopped;
    }
}
