/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services: AudioService plays tracks and AudioCacheService tracks cached files and download
 * status. The playlist comes either straight from four parallel resource arrays in onCreate, or
 * from a companion PlaylistManager service that loads, expands and saves it as a JSON file and
 * reports back through local broadcasts. onStart binds both services and registers four receivers,
 * and onStop undoes all of that, so every service and receiver field is only valid between those
 * two calls. When either service connects, the playlist is handed over or adopted and a
 * PlaylistSyncTask reconciles cache records with files on disk and with what the player is doing.
 * Context-menu and toolbar actions then become service intents, and the set-as-sound path chains a
 * write-settings check, a storage permission prompt and a SetRingtoneService request.
 */
package com.mivorio.dev711371.app839063;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own click listener for the transport buttons and also the adapter's item and
 * footer listener; refreshAdapter passes `this` for both when it creates the PlaylistAdapter.
 */
public class Podcast_1590562788_db00a9bf97 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.FooterClickListener {

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
     * DIALOG_GETTING_TRACK_INFO is the progress dialog whose preparation starts a loader.
     * DIALOG_TRACK_INFO shows what the loader found.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult. It is kept
     * apart from 1 to 3, which are used as runtime-permission request codes.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Static, so every instance shares it; onCreateContextMenu offers the two download entries
     * only while it is true.
     */
    private static boolean showDownloadOption = true;
    /**
     * Shared checker that isParentReachable consults with the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Wraps the play intent in a service PendingIntent so the cache service can start playback
     * once a download finishes (context group 11). With flags 0, a PendingIntent for an equal
     * intent and the same request code comes back as the existing one with its old extras, so
     * callers pass a fresh code from RequestCodeGenerator.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle,
                                                 int requestCode) {
        Intent playIntent = createPlayIntent(context, playlist, trackIndex, trackTitle);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds a PLAY action for AudioService carrying the track index, player type 2, the playlist
     * id, the manager's action prefix and an optional title. It also nests a PendingIntent that
     * asks the playlist manager to load the saved JSON playlist, so the receiver of this intent
     * can rebuild the list on its own.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev711371.app839063.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
        // With no playlist the id extra is left out, and the service gets only the index and the
        // load intent.
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1590562788_db00a9bf97_PlaylistManager.getActionPrefix());

        // A null or empty title adds no TITLE extra, so the receiver cannot tell an empty title
        // from a missing one.
        if (trackTitle != null && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev711371.app839063.extra.TITLE", trackTitle);
        }

        String filename = "Podcast_1590562788_db00a9bf97_playlist.json";
        Intent loadIntent = Podcast_1590562788_db00a9bf97_PlaylistManager.buildLoadIntent(context, filename);
        // A separate request code for the nested load intent keeps it from replacing or being
        // replaced by other service PendingIntents built here.
        int code = RequestCodeGenerator.next();
        PendingIntent pendingIntent = PendingIntent.getService(context, code, loadIntent, 0);
        intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

        return intent;
    }

    /**
     * Pretty print description of an audio item
     */
    private String describeItem(AudioItem item) {
        // Builds "title (artist, album, date) uri" and hands it to the listening_to format. Parts
        // that are missing are skipped, along with their commas. For example title "Intro", artist
        // "Ann", no album and a year gives "Intro (Ann, <date>) <uri>"; with only an album it
        // gives "Intro (Live) <uri>". With no title the uri alone is used, and with neither the
        // format receives an empty string.
        String name = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is opened only when at least one of artist, album or year is
                // present, so a bare title never gets empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            // The year string goes through DateParser and is shown as an
                            // abbreviated date by DateUtils, not as the raw year text.
                            Date date = DateParser.parse(year);
                            text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }
                // text still starts with the non-empty title here, so this test is true and one
                // space separates the description from the uri.
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.uri;
                name = text;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    name = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, name);
    }

    /**
     * pendingSoundType and pendingPosition hold the request across the permission prompt.
     * onRequestPermissionsResult reads pendingPosition and clears both.
     */
    private void requestSetAsSound(int soundType, int position) {
        // The sound type (1 ringtone, 2 notification, 3 alarm) is also used as the permission
        // request code, so onRequestPermissionsResult can tell which sound was asked for.
        // pendingPosition carries the track index across the system prompt.
        pendingSoundType = soundType;
        pendingPosition = position;
        // Writing the sound file needs external storage write access; without it the request goes
        // through the permission flow instead of setting the sound at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When Android says a rationale should be shown, the explanation dialog comes first.
            // OK there starts the real prompt with pendingSoundType as its request code; cancel,
            // negative or back clears the pending pair so a later result finds nothing to do.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1590562788_db00a9bf97.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingSoundType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingSoundType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface di) {
                                pendingSoundType = -1;
                                pendingPosition = -1;
                            }
                        }
                );
            } else {
                // No rationale needed: the system prompt is shown directly, and the answer arrives
                // in onRequestPermissionsResult under the sound type.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundType);
            }
        } else {
            // Permission already held: map 1, 2 and 3 to RingtoneManager types and act at once.
            // Any other value falls into default and does nothing. The pending pair is cleared
            // because no permission callback will follow.
            switch (soundType) {
                default:
                    break;
                case 1:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingSoundType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Asks the playlist manager service to read the JSON playlist file. maxAgeMillisecs is one day
     * from onCreate and onRestart, or 0 when a track-info dialog is being restored. The answer
     * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the second makes
     * PlaylistManagerReceiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        String filename = "Podcast_1590562788_db00a9bf97_playlist.json";
        Intent intent = new Intent(
                "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.action.LOAD",
                null, this, Podcast_1590562788_db00a9bf97_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Called from the stream-stats callback, which need not run on the main thread, so all dialog
     * and field work is posted to handler. The loader and pending item are cleared first, so
     * onSaveInstanceState stops saving an item whose load has finished.
     */
    void showTrackInfo(final AudioItem item, final StreamStats stats) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // Stats missing or equal to the shared empty instance (compared by reference)
                    // mean only the item title is shown and the stream section stays empty, which
                    // hides it in onPrepareDialog.
                    if (stats == null || stats == StreamStats.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // With stats, the stream name follows the title after a blank line. The
                        // stream section lists online status, current/unique listeners, peak, max
                        // and bitrate, one per line, each from its own format string.
                        String nl = System.getProperty("line.separator");
                        if (stats.getName().length() > 0) {
                            trackInfoTitle = item.title + nl + nl + stats.getName();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(
                                stats.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners,
                                        stats.currentListeners, stats.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, stats.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, stats.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    // Streams carry no artist, album or year here; blanking them makes
                    // onPrepareDialog hide those three rows instead of showing values from an
                    // earlier track.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new dialog opens scrolled to the top; only a restored dialog reuses a
                    // saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode in three places: the bound service if any, the local playlist, and the
     * "REPEAT_MODE" preference written by enum name with a synchronous commit. The options-menu
     * callers pass null, so they show no toast. The tap cycle in onClick passes a message, and it
     * goes into one reused Toast, so quick taps replace its text instead of queueing new toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeat = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev711371.app839063.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons and switches on `which`. Dismissing with back or
        // outside goes only to cancelListener, so both listeners have to clear any pending state.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Written to and read from instance state under "LastBad7Html"; isNewBadHtml compares a stream
     * uri against it.
     */
    private volatile String lastBadHtml;

    /**
     * True for any non-null uri that differs from lastBadHtml, so while lastBadHtml is null every
     * non-null uri counts as new. onPrepareDialog uses it to choose between fetching stream stats
     * and showing empty stats at once.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Resolves a cache record's relative path inside the cache service's directory. It returns
     * false when the cache service is not bound or the path is null or empty, which the sync task
     * then treats as a missing file.
     */
    private boolean cacheFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheDirPath(), path).exists();
    }

    /**
     * From Android M on, changing system sounds needs the WRITE_SETTINGS grant, which is given on
     * a settings screen rather than in a runtime prompt. On OK this opens that screen for this
     * package. onActivityResult checks the grant again and resumes through requestSetAsSound with
     * the stored pending values; any other answer clears them.
     */
    private void requestWriteSettings(int soundType, int position) {
        pendingSoundType = soundType;
        pendingPosition = position;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev711371.app839063"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingSoundType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        pendingSoundType = -1;
                        pendingPosition = -1;
                    }
                }
        );
    }

    /**
     * -1 until onCreate fills it from ActivityHelper. It is used only to get the activity title
     * for share text when nothing better is available.
     */
    int activityId = -1;

    /**
     * Reconciles a freshly loaded playlist with the one the service holds, then gives it to the
     * service. If the two are the same object or equal field by field, only the player state is
     * copied. If they differ but match, the service's current item is found in the new list and
     * selected there. If they do not match, the method returns early and the service keeps its
     * other playlist untouched. With no service playlist at all, the new one is handed over as is.
     */
    private void setCurrentPlaylistFromService(Playlist defaultPlaylist) {
        if (audioService != null && defaultPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.ensureDefaults();
                boolean same = false;
                if (playlist == currentPlaylist) {
                    same = true;
                } else if (playlist instanceof Playlist) {
                    same = StringUtils.equalsNullSafe(
                            currentPlaylist.initialShuffle, playlist.initialShuffle) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.id, playlist.id) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.origin, playlist.origin) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.audioFolder, playlist.audioFolder) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.shuffle, playlist.shuffle) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.state, playlist.state) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.repeat, playlist.repeat) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.lastTrackIndex, playlist.lastTrackIndex) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.items, playlist.items) &&
                            StringUtils.equalsNullSafe(
                                    currentPlaylist.storageKey, playlist.storageKey);
                }
                if (!same) {
                    if (currentPlaylist.matches(defaultPlaylist)) {
                        int trackIndex = currentPlaylist.getCurrentIndex();
                        boolean foundIt = false;
                        // The service playlist's stored index is kept only if it is set and still
                        // points at the item the service is playing; otherwise the playing item is
                        // searched for.
                        if (trackIndex == -1 ||
                                !AudioItem.areSame(
                                        currentPlaylist.getItem(trackIndex),
                                        audioService.getCurrentItem())) {
                            AudioItem trackToFind = audioService.getCurrentItem();
                            trackIndex = -1;
                            if (trackToFind != null) {
                                if (defaultPlaylist.items != null && trackToFind != null) {
                                    // First try: equals() on each item of the new list, in order,
                                    // taking the first hit.
                                    for (int index = 0, size = defaultPlaylist.items.size();
                                         index < size; ++index) {
                                        if (trackToFind.equals(defaultPlaylist.items.get(index))) {
                                            foundIt = true;
                                            trackIndex = index;
                                            break;
                                        }
                                    }
                                }
                                // Second try: look up the playing item's uri, so a track whose
                                // other fields changed on reload is still found by its address.
                                if (!foundIt) {
                                    trackIndex = defaultPlaylist.indexOf(trackToFind.uri);
                                }
                            }
                        }
                        // If neither search finds the track (index -1), the new playlist keeps
                        // whatever current index it was built with.
                        if (defaultPlaylist.isValidIndex(trackIndex)) {
                            defaultPlaylist.setCurrentIndex(trackIndex);
                        }
                    } else {
                        return;
                    }
                }
                // Copying the service's player state lets the list rows and the context menu read
                // play/pause state from the playlist object.
                defaultPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(defaultPlaylist);
            // Player type 2 is the value every intent and service call in this class uses.
            audioService.playerType = 2;
        }
    }

    /**
     * Each receiver field is non-null only while registered. onStart creates and registers it when
     * null, and onStop unregisters and nulls it, so repeated start/stop cycles never register
     * twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private void setTrackTitle(String title) {
        // statusText is kept so onSaveInstanceState can carry the title text across recreation.
        statusText = title;
        // The view is looked up lazily because onStop and playItem drop the cached reference.
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String text) {
        // Same lazy lookup as the title view; if the layout has no time view the text is just not
        // shown.
        if (timeCurrentView == null) {
            timeCurrentView = findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Selects the track, gives the whole playlist to the service, and sends a play action for that
     * index. If the cache service has saved progress (0 or more), it is added as SEEK_TO so
     * playback resumes there. The playlist index changes even if nothing is started because the
     * adapter has no such row or the service is not bound.
     */
    private void playItem(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter must already be set on recyclerView; the row item comes from it, not from
        // the playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem itemToPlay = null;
        if (adapter != null) {
            itemToPlay = adapter.getItem(trackIndex);
        }
        if (itemToPlay != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setPlayOnLoad(true);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                int position = audioCacheService.getProgress(itemToPlay.uri);
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev711371.app839063.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            // Dropping the cached view makes the next title update look it up again.
            trackTitleView = null;
            // If the service is not marked bound, bind with the same intent and set serviceBinding
            // so onStart does not bind a second time.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index with an item, item not a
     * live stream, and for ringtones a phone radio. Each failure shows its own toast. If all pass,
     * SetRingtoneService gets the item, the playlist's audio folder and the RingtoneManager type.
     * For example, on a Wi-Fi-only tablet a ringtone request fails with
     * unable_to_set_ringtone_on_wifi, while a notification sound goes through.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isStream()) {
                        String soundName = getSoundName(ringtoneType);
                        String msg = getString(R.string.unable_to_set_live_stream, soundName);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev711371.app839063.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev711371.app839063.SetRingtoneService.AUDIO_FOLDER",
                                playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev711371.app839063.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String soundName = getSoundName(ringtoneType);
            String msg = getString(R.string.unable_to_set_no_external_storage, soundName);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to the label used in error toasts. Any other value throws
     * IllegalArgumentException; setAsSound only passes the three types.
     */
    private String getSoundName(int ringtoneType) {
        String soundName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundName;
    }

    /**
     * Background pass over the playlist that brings cache records in line with files on disk and
     * with the service's player state. It returns a Boolean telling whether anything was written,
     * and onPostExecute redraws the list only then. It is started from both service connections
     * and from the cache LOADED broadcast, and onStop cancels the one held in playlistSyncTask.
     */
    final class PlaylistSyncTask extends AsyncTask {

        public PlaylistSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // The services are read once: onStop and onDestroy null the fields while a scan may
            // still be running.
            AudioCacheService audioCacheService = Podcast_1590562788_db00a9bf97.this.audioCacheService;
            AudioService audioService = Podcast_1590562788_db00a9bf97.this.audioService;
            boolean changed = false;
            if (playlist != null && audioCacheService != null) {
                // Read-only mounts count too, because this pass only checks that files exist.
                String externalStorageState = Environment.getExternalStorageState();
                boolean mounted = Environment.MEDIA_MOUNTED.equals(externalStorageState) ||
                        Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
                // Queued downloads are only restarted while on Wi-Fi.
                boolean wifi = NetworkChecker.isWifi();
                if (audioService != null) {
                    // Only when the service holds this playlist is its current item used;
                    // otherwise currentItem stays the empty item, so sameAudioItem is false for
                    // every row.
                    boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                    AudioItem currentItem = AudioItem.empty();
                    if (onCurrentTrack) {
                        currentItem = audioService.getCurrentItem();
                    }
                    for (int trackIndex = 0, trackCount = playlist.size();
                         trackIndex < trackCount && !isCancelled(); ++trackIndex) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String uri = item.uri;
                            boolean sameAudioItem = AudioItem.areSame(item, currentItem);
                            if (audioCacheService.hasFile(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);
                                // A kept item whose file is gone, or whose storage is not mounted,
                                // loses its keep flag.
                                if (cacheItem.keepFlag) {
                                    boolean fileExists = mounted && cacheFileExists(cacheItem.filePath);
                                    if (!fileExists) {
                                        audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = mounted && cacheFileExists(cacheItem.filePath);
                                    if (fileExists) {
                                        audioCacheService.setFlag(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                // The status tested below comes from the record fetched at the top
                                // of this iteration.
                                CacheItem.CacheStatus status = cacheItem.status;
                                // A queued remote file is downloaded again on Wi-Fi. Live streams
                                // are skipped because they have no file to fetch.
                                if (wifi && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isStream()) {
                                        audioCacheService.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING) &&
                                        (!onCurrentTrack || !sameAudioItem)) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The track the service is playing gets its status from the service:
                            // STREAMING or PLAYING while it plays, PAUSED while paused. Any other
                            // player state leaves the record alone.
                            if (onCurrentTrack && sameAudioItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    for (int trackIndex = 0, trackCount = playlist.size();
                         trackIndex < trackCount && !isCancelled(); ++trackIndex) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String uri = item.uri;
                            if (audioCacheService.hasFile(uri)) {
                                CacheItem cacheItem = audioCacheService.getItem(uri);
                                if (cacheItem.keepFlag) {
                                    boolean fileExists = mounted && cacheFileExists(cacheItem.filePath);
                                    if (!fileExists) {
                                        audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = mounted && cacheFileExists(cacheItem.filePath);
                                    if (fileExists) {
                                        audioCacheService.setFlag(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task is a raw AsyncTask, so the boxed Boolean from doInBackground comes back as
            // an Object and is cast here.
            Boolean changed = (Boolean) result;
            // A task cancelled by onStop leaves the adapter alone even if it found changes.
            if (!isCancelled() && changed) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private PlaylistSyncTask playlistSyncTask;

    /**
     * Non-null from cacheConnection's onServiceConnected until onStop unbinds. audioCacheBound and
     * audioCacheBinding stop onStart from binding twice.
     */
    private AudioCacheService audioCacheService;
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Inflated in onCreateDialog and filled in onPrepareDialog; onSaveInstanceState reads the
     * scroll offset from it.
     */
    private View trackInfoView;
    /**
     * The track-info fields below survive recreation through instance state. An empty or null
     * value makes onPrepareDialog hide that section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved as a Parcelable, so after recreation
     * onPrepareDialog can start the fetch again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info loader. Cancelling the progress dialog or onDestroy cancels it.
     */
    TrackInfoLoaderTask trackInfoTask;
    /**
     * True when a saved playlist file exists. It drives the refresh menu item, the reload in
     * onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate only for a fresh launch that did not come from a notification.
     * refreshAdapter or onServiceConnected uses it up once by playing track 0.
     */
    private boolean autoPlayPending;
    private boolean retaining;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private MenuItem refreshItem;
    /**
     * refreshProgress remembers a spinner request made while no refresh item exists yet;
     * onCreateOptionsMenu replays it. refreshNeeded decides whether the refresh item is kept at
     * all.
     */
    private boolean refreshProgress;
    private boolean refreshNeeded;

    /**
     * True while the info dialog is shown. OK and cancel clear it, and onCreate uses it to ask for
     * an immediate playlist load.
     */
    boolean showingTrackInfo;
    String streamError;

    private Playlist playlist;
    private CacheManager cacheManager;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private int toolbarColor;
    private String statusText;
    /**
     * -1 means no set-as-sound request is waiting; both are set together and cleared together.
     */
    private int pendingSoundType = -1;
    private int pendingPosition = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playMode = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Set when the player connects and nulled only in onDestroy; onStop unbinds but keeps the
     * reference, so code must check serviceBound where a live binding matters.
     */
    private AudioService audioService;
    private int lastWidth = -536870913;
    private int lastHeight = -536870913;
    /**
     * serviceBound is true once connected. serviceBinding is true from the bind request on. onStop
     * resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These gate context groups 1 to 3 in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    private boolean showShareItem = true;
    private boolean timeBlinkVisible = false;
    /**
     * Created during construction on the main thread; loader callbacks post to it to reach the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It wins over
     * autoPlayPending and is used up on first use.
     */
    private int autoPlayTrack = -1;

    /**
     * When the player connects: a service with no playlist, or an empty one, gets ours and plays
     * on load. A service already holding a matching playlist is adopted, so the activity, adapter
     * and service share one object and rows show live index and state. A non-matching service
     * playlist is left alone. Then a sync pass runs, any pending autoplay starts, and the menu is
     * rebuilt so goto_current_track's visibility is recomputed.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setPlayOnLoad(true);
                } else if (playlist.matches(currentPlaylist)) {
                    playlist = currentPlaylist;
                    audioService.playerType = 2;
                    audioService.setPlayOnLoad(true);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
                playlistSyncTask = new PlaylistSyncTask();
                if (playlistSyncTask != null) {
                    playlistSyncTask.execute();
                }
                if (autoPlayTrack >= 0) {
                    playItem(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playItem(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * When the cache connects, the shared "audio_cache.dat" is opened and this activity's own
     * cache file is merged in, the adapter gets the service for status lookups, and a sync pass
     * runs. onStart repeats the open and merge when the service is still bound.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            audioCacheBound = true;
            audioCacheService.openCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Podcast_1590562788_db00a9bf97_cache.dat");
            if (audioService != null && playlist != null) {
                if (playlist.matches(audioService.getPlaylist())) {
                    audioService.setPlayOnLoad(true);
                }
            }
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheManager(audioCacheService);
            }
            playlistSyncTask = new PlaylistSyncTask();
            if (playlistSyncTask != null) {
                playlistSyncTask.execute();
            }
        }

        // cacheManager and the adapter's reference are dropped so rows stop querying a service
        // that has gone away.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioCacheBound = false;
            cacheManager = null;
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheManager(null);
            }
        }
    };

    /**
     * Each tick flips the current-time view between visible and invisible, making the time text
     * blink.
     */
    private RepeatingTimer timeBlinker = new RepeatingTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Moves the seek bar to the service's position and shows it as text, then reschedules itself
     * 1000 ms later on the seek bar while the service is playing. A position of -1 shows "0:00".
     * It stops rescheduling once playback stops or the service or seek bar is missing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatMillis(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Handles playlist manager results. LOADED and EXPANDED both adopt the manager's current
     * playlist, reset repeat to OFF and shuffle to getShuffleMode, reconcile it with the service
     * and redraw. Only LOADED saves here, because the expand request already asks the manager to
     * save after expanding. NOT_LOADED falls back to expanding from resources. An ERROR with
     * ERROR_EXPANDING stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService;
            if ("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist is replaced, because matches() must compare the
                // service's list with the old local one. The service is updated only if it has no
                // playlist or holds this one.
                updateService = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatModeFromApp = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleModeFromApp = getShuffleMode();
                Playlist defaultPlaylist = Podcast_1590562788_db00a9bf97_PlaylistManager.getCurrentPlaylist();
                if (defaultPlaylist != null) {
                    playlist = defaultPlaylist;
                    playlist.repeat = repeatModeFromApp;
                    playlist.shuffle = shuffleModeFromApp;
                    setCurrentPlaylistFromService(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                updateService = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatModeFromApp = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleModeFromApp = getShuffleMode();
                Playlist defaultPlaylist = Podcast_1590562788_db00a9bf97_PlaylistManager.getCurrentPlaylist();
                if (defaultPlaylist != null) {
                    playlist = defaultPlaylist;
                    playlist.repeat = repeatModeFromApp;
                    playlist.shuffle = shuffleModeFromApp;
                    setCurrentPlaylistFromService(playlist);
                    refreshAdapter();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Expansion is done, so the refresh spinner started by expandPlaylist is stopped.
                hideRefreshAction();
            } else if ("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles cache broadcasts. STATUS_CHANGE redraws all rows. DELETED for a uri in this playlist
     * shows a toast. LOADED for either of the two cache files this activity opens starts a new
     * sync pass and redraws. ERROR shows its message if it has one.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev711371.app839063.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOf(fromUri);
                        if (index == -1) {
                        }
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOf(fromUri);
                        if (index == -1) {
                        } else {
                            Toast.makeText(Podcast_1590562788_db00a9bf97.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.FILENAME");
                if (filename != null) {
                    // Only the two files opened in cacheConnection and onStart count; loads of
                    // other activities' cache files are ignored.
                    if (filename.equals("audio_cache.dat") ||
                            filename.equals("Podcast_1590562788_db00a9bf97_cache.dat")) {
                        playlistSyncTask = new PlaylistSyncTask();
                        if (playlistSyncTask != null) {
                            playlistSyncTask.execute();
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev711371.app839063.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1590562788_db00a9bf97.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev711371.app839063.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev711371.app839063.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles player broadcasts, but only while the service is playing this playlist.
     * STATE_CHANGED redraws the list. POSITION_CHANGED moves the seek bar, using the service's
     * duration as its maximum and 0 when SEEK_POSITION is missing. ERROR shows the message in the
     * title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev711371.app839063.broadcast.STATE_CHANGED".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev711371.app839063.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar == null) {
                    seekBar = findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    int time = intent.getIntExtra("com.mivorio.dev711371.app839063.extra.SEEK_POSITION", 0);
                    seekBar.setMax(audioService.getDuration());
                    seekBar.setProgress(time);
                    setCurrentTimeText(TimeFormatter.formatMillis(time));
                }
            } else if ("com.mivorio.dev711371.app839063.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev711371.app839063.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev711371.app839063.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager is fetched first because onStart registers all four
        // receivers on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Podcast_1590562788_db00a9bf97_activity_title);
        // Relies on the audio_main layout from setContentView() having R.id.recycler. Fixed size
        // lets RecyclerView skip relayout when only row contents change.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The id is looked up only once per instance.
        if (activityId == -1) {
            activityId = ActivityHelper.getId(this);
        }
        boolean loadedGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The keys read here must match the ones written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            loadedGettingTrackInfo = pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean startedFromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Autoplay only for a fresh start: a rotation has saved state and a notification tap sets
        // "fromNotification", and neither should restart playback.
        autoPlayPending = savedInstanceState == null && !startedFromNotification;

        // With the manager idle, a saved playlist file means an async load (and a refresh item),
        // and no file means building the list right here from resources. With the manager busy,
        // its broadcasts will deliver the list. Then the flags are recomputed only on a fresh
        // start, and the spinner is shown if it is expanding.
        if (!Podcast_1590562788_db00a9bf97_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasSavedFile(this);
            if (playlistExpandable) {
                refreshNeeded = true;
                // The maximum age is one day: a saved playlist older than that is not accepted by
                // the load request.
                long maxAgeMillisecs = DateUtils.DAY_IN_MILLIS;
                // A track-info dialog is being restored, so 0 is passed as the maximum age instead
                // of one day.
                if (showingTrackInfo || loadedGettingTrackInfo) {
                    maxAgeMillisecs = 0;
                }
                loadPlaylist(maxAgeMillisecs);
            } else {
                // Builds one item per entry of four parallel arrays: file uri, title, description
                // and type name. Each type string must name an AudioItem.Type constant.
                Playlist.Builder playlistBuilder = new Playlist.Builder(this);
                playlistBuilder.storageKey = "Podcast_1590562788_db00a9bf97/podcast_playlist_0";
                playlistBuilder.state = Playlist.Builder.BuilderState.LOADING;
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] types = null;
                Resources resources = getResources();
                files = resources.getStringArray(R.array.Podcast_1590562788_db00a9bf97_track_files);
                titles = resources.getStringArray(R.array.Podcast_1590562788_db00a9bf97_track_titles);
                descriptions = resources.getStringArray(R.array.Podcast_1590562788_db00a9bf97_track_descriptions);
                types = resources.getStringArray(R.array.Podcast_1590562788_db00a9bf97_track_types);

                playlistBuilder.items = null;
                playlistBuilder.state = Playlist.Builder.BuilderState.LOADING;
                boolean cancelled = false;
                // All four arrays must be the same length; for example 5 files with 4 titles
                // leaves items null and the playlist empty.
                if (files != null && titles != null && descriptions != null && types != null
                        && files.length == titles.length
                        && files.length == descriptions.length
                        && files.length == types.length) {
                    playlistBuilder.items = new ArrayList(files.length);
                    for (int trackIndex = 0, trackCount = files.length; trackIndex < trackCount; ++trackIndex) {
                        if (playlistBuilder.state == Playlist.Builder.BuilderState.CANCELLED) {
                            cancelled = true;
                            break;
                        }
                        String uri = files[trackIndex];
                        AudioItem.Type type = AudioItem.Type.valueOf(types[trackIndex]);
                        AudioItem.Builder audioItemBuilder = new AudioItem.Builder();
                        audioItemBuilder.uri = uri;
                        audioItemBuilder.title = titles[trackIndex];
                        audioItemBuilder.description = descriptions[trackIndex];
                        audioItemBuilder.type = type;
                        AudioItem item = audioItemBuilder.build();
                        playlistBuilder.items.add(item);
                    }
                }
                // createdAt and READY are set only when the loop ran to the end.
                if (!cancelled) {
                    playlistBuilder.createdAt = System.currentTimeMillis();
                    playlistBuilder.state = Playlist.Builder.BuilderState.READY;
                }
                playlistBuilder.origin = Playlist.Origin.MANUAL;
                playlistBuilder.initialShuffle = getShuffleMode();
                playlistBuilder.repeat = Playlist.RepeatMode.OFF;
                playlistBuilder.playlistId = "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97_Episode";
                playlist = playlistBuilder.build();
                // The adapter is created or updated as soon as the list exists, without waiting
                // for either service.
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasSavedFile(this);
                refreshNeeded = playlistExpandable;
            }
            if (Podcast_1590562788_db00a9bf97_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
        // The display rotation is recorded when the activity is created.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is stored only while a fetch is pending, so a restore after a finished fetch
        // does not start it again.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while it is shown; otherwise
        // the key is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only playlists backed by a saved file are reloaded. EXPANDED status re-expands from
        // resources, SAVED reloads the file with a one-day maximum age, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdLoader.resume();
            PlaylistStatus status = Podcast_1590562788_db00a9bf97_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist itself goes through
     * PlaylistManager.setCurrentPlaylist first; that call has to come before startService.
     */
    private void savePlaylist() {
        String filename = "Podcast_1590562788_db00a9bf97_playlist.json";
        Intent intent = new Intent(
                "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.action.SAVE",
                null, this, Podcast_1590562788_db00a9bf97_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.FILENAME", filename);
        Podcast_1590562788_db00a9bf97_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // mark.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position and player state are saved on every pause, so restoreListIndex finds
        // them even if the process is killed later.
        saveListState();
        retaining = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each of the five sections (title, artist, album, year/date, stream stats,
                // description) has a heading, a divider and a text view. The three are shown
                // together when the value is non-empty and all set to GONE otherwise, so no empty
                // heading is left behind.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String title = trackInfoTitle;
                        // An empty title is replaced by the track_has_no_title text instead of
                        // hiding the title row.
                        if (title == null || title.length() <= 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }
                    View label = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    label = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    label = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    label = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    label = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView =
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new description text is laid
                                // out. Scrolling earlier would clamp trackInfoScrollY to the old,
                                // shorter height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Streams get listener statistics: an AsyncMetadataLoader runs if isNewBadHtml
                    // accepts the uri. Otherwise empty stats are shown at once, which leaves only
                    // the title.
                    if (item.type.isStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            AsyncMetadataLoader metadataLoader = new AsyncMetadataLoader(new StreamStatsCallback() {
                                @Override
                                public void onStreamStatsLoaded(StreamStats streamStats) {
                                    showTrackInfo(item, streamStats);
                                }
                            });
                            trackInfoTask = metadataLoader;
                            metadataLoader.execute(item.uri);
                        } else {
                            showTrackInfo(item, StreamStats.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        // File tracks share one callback. It may run off the main thread, so it
                        // clears the task and pending item and then posts to handler, which swaps
                        // the progress dialog for the info dialog.
                        LoadTrackInfoCallback trackInfoCallback = new LoadTrackInfoCallback() {
                            @Override
                            public void onTrackInfoLoaded(final AudioItem.TrackInfo trackInfo) {
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = trackInfo.title;
                                            trackInfoAlbum = trackInfo.album;
                                            trackInfoArtist = trackInfo.artist;
                                            trackInfoYear = trackInfo.year;
                                            // Stream stats do not apply to files, and the
                                            // description comes from the playlist item, not from
                                            // the loader.
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };
                        // Bundled assets are read through an AssetFileDescriptor; any other file
                        // track goes to RemoteTrackInfoLoader by uri.
                        if (item.isAsset()) {
                            AssetTrackInfoLoader assetLoader = new AssetTrackInfoLoader(trackInfoCallback);
                            trackInfoTask = assetLoader;
                            try {
                                String fileName = item.uri;
                                String audioFolder = playlist.audioFolder;
                                // A non-empty audio folder is put in front of the uri; for example
                                // folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    fileName = audioFolder + "/" + fileName;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(fileName);
                                assetLoader.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            Toast.makeText(Podcast_1590562788_db00a9bf97.this,
                                                    R.string.error_could_not_get_selected_item,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteTrackInfoLoader remoteLoader = new RemoteTrackInfoLoader(trackInfoCallback);
                            trackInfoTask = remoteLoader;
                            remoteLoader.execute(item.uri);
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        });
                trackInfoBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = trackInfoBuilder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling when no loader is running does nothing, and the dialog is
                        // dismissed as usual.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Supplies the layout whose views onCreate and the receivers look up by id.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1590562788_db00a9bf97_activity_title);
    }

    private static String getEventName() {
        // Always returns "podcast_event".
        String actTitle = "Podcast";
        return actTitle.toLowerCase() + "_event";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        String[] array = getResources().getStringArray(R.array.activity_000_classes);
        return array;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int swatchTextColor) {
        // -1 keeps the previous toolbar color.
        if (swatchRgb != -1) {
            toolbarColor = swatchRgb;
        }
    }

    /**
     * Seeds the manager with an empty playlist that carries this screen's storage key, origin,
     * shuffle, repeat and id. It then asks the manager to fill it from the four resource arrays,
     * given by resource id, and to save it as JSON afterwards. The result arrives as
     * PLAYLIST_EXPANDED or ERROR, and the refresh spinner runs until then.
     */
    private void expandPlaylist() {
        String filename = null;
        // The application context keeps the service request from holding this activity.
        Intent intent = new Intent(
                "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1590562788_db00a9bf97_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.storageKey = "Podcast_1590562788_db00a9bf97/podcast_playlist_0";
        builder.origin = Playlist.Origin.MANUAL;
        builder.initialShuffle = getShuffleMode();
        builder.repeat = Playlist.RepeatMode.OFF;
        builder.playlistId = "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97_Episode";
        Podcast_1590562788_db00a9bf97_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1590562788_db00a9bf97_track_files);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1590562788_db00a9bf97_track_titles);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1590562788_db00a9bf97_track_descriptions);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1590562788_db00a9bf97_track_types);
        filename = "Podcast_1590562788_db00a9bf97_playlist.json";
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev711371.app839063.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Creates the adapter on first use, with the activity as both listeners and the cache service
     * if it is already bound. Later calls swap in the current playlist and cache. It then restores
     * the scroll position and starts any pending autoplay once the player is bound.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        Playlist currentPlaylist = playlist;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, audioCacheService));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
                if (audioCacheService != null) {
                    adapter.setCacheManager(audioCacheService);
                }
            }
        }
        restoreListIndex();
        if (playlist != null && audioService != null) {
            // Autoplay starts only if the service is loading, or is paused on a different
            // playlist. For example, a service paused in this same playlist is left alone. Both
            // autoplay flags are used up either way, so it is tried once.
            if (autoPlayTrack >= 0) {
                boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                if (audioService.isLoading() || audioService.isPaused() && !onCurrentTrack) {
                    playItem(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                if (audioService.isLoading() || audioService.isPaused() && !onCurrentTrack) {
                    playItem(0);
                }
                autoPlayPending = false;
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Starts at SEQUENTIAL, so new and reloaded playlists begin in order.
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffle;
            } else if (audioService != null) {
                shuffleMode = audioService.getDefaultShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                visible = onCurrentTrack && currentTrackIndex != -1;
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Share is pinned to the action bar with its icon when enabled, and removed from the menu
        // otherwise.
        if (showShareItem) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for playlists that can be refreshed. A spinner request made
        // before the menu existed is replayed now that refreshItem is set.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgress) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finishes through the base class's three-argument variant instead of the plain super
        // call.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    private void restoreListIndex() {
        // Reads the row index that saveListState stored in the activity-private preferences; 0
        // when none was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // The first fully visible row is saved. -1 (no row fully visible, or an empty list)
            // becomes 0.
            int firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemIndex == -1) {
                firstVisibleItemIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItemIndex);
                    if (playlist != null) {
                        // Assumes state is non-null whenever a playlist exists.
                        editor.putString("playerState", playlist.state.name());
                        // The player state name and current track index are stored next to the
                        // list index in the same commit.
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True only when both services' views agree that the player holds this playlist; several
        // handlers use it to decide between service intents and local changes.
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before Android M the permission is granted at install, so true is returned without
        // asking.
        boolean available = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            available = Settings.System.canWrite(this);
        }
        return available;
    }

    private boolean hasTelephony() {
        // Assumed true if no TelephonyManager is returned.
        boolean telephony = true;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            // A device with phone type NONE has no telephony.
            telephony = telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return telephony;
    }

    private static boolean isStorageMounted() {
        // Only a read-write mount counts here, unlike the sync task, which also accepts read-only,
        // because setting a sound needs to write.
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    private void showRefreshAction() {
        // With the refresh item present, the spinner is shown now and nothing is remembered.
        // Without it, refreshProgress is set so onCreateOptionsMenu shows the spinner later.
        boolean showProgress = true;
        if (refreshItem != null) {
            refreshItem.expandActionView();
            showProgress = false;
        }
        refreshProgress = showProgress;
    }

    private void hideRefreshAction() {
        if (refreshItem != null) {
            refreshItem.collapseActionView();
        }
        refreshProgress = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on each start, so changes made in
        // PodcastPreferences apply on return.
        playMode = PodcastPreferences.getPlayerType(this);
        // The player is only bound, with a START action, so the service lives while bound.
        // Playback intents later start it explicitly.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev711371.app839063.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev711371.app839063.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // The cache service is both started and bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while bound.
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (audioCacheBound) {
            if (audioCacheService != null) {
                audioCacheService.openCache("audio_cache.dat");
                audioCacheService.loadAndMerge("Podcast_1590562788_db00a9bf97_cache.dat");
            }
        }
        // Each receiver listens on the local broadcast manager for its sender's actions, with
        // CATEGORY_DEFAULT added to its filter.
        if (audioCacheServiceReceiver == null) {
            IntentFilter audioCacheFilter = new IntentFilter(
                    "com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev711371.app839063.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                broadcastManager.registerReceiver(audioCacheServiceReceiver, audioCacheFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev711371.app839063.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev711371.app839063.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev711371.app839063.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev711371.app839063.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev711371.app839063.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter srFilter = new IntentFilter(
                    "com.mivorio.dev711371.app839063.SetRingtoneService.RINGTONE_SET");
            srFilter.addAction("com.mivorio.dev711371.app839063.SetRingtoneService.ERROR");
            srFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, srFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev711371.app839063.Podcast_1590562788_db00a9bf97.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A file-backed playlist is saved when leaving, unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Podcast_1590562788_db00a9bf97_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The sync pass is cancelled so it does not touch the adapter after the services are
        // unbound.
        if (playlistSyncTask != null) {
            playlistSyncTask.cancel(true);
            playlistSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter drops the cache service before it is unbound and nulled below.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheManager(null);
        }
        // The cache is asked to save before unbinding.
        AudioCacheService.requestSave(this, audioCacheService);
        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }
        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so setTrackTitle and the position handler look them up again
        // after restart; any pending refresh spinner is stopped.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        // The info loader is cancelled and references dropped before super.onDestroy, so late
        // callbacks find nothing to update.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1590562788_db00a9bf97_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1590562788_db00a9bf97_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.runWithAd(this, new EpisodeLaunchTask(this, intent));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (audioCacheService != null) {
            boolean isCurrentItem;
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isReady(item.uri)) {
                if (showDownloadOption) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    // For example, a remote episode with status NONE offers "download and play",
                    // "download" and "stream". While STREAMING only "download" is offered, because
                    // the other two would repeat what is already happening.
                    boolean canDownload = status != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                    }
                }
                if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                    menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(item.uri);
                boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                        && streamStatus != CacheItem.CacheStatus.PLAYING;
                if (canStream) {
                    menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                }
                // A row is current only if the service holds this playlist and this index is its
                // current one.
                isCurrentItem = audioService != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(trackIndex);
                if (isCurrentItem && audioService.isPlaying()) {
                    menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                }
                if (isCurrentItem && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                isCurrentItem = audioService != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(trackIndex);
                // After adoption in onServiceConnected, this state is the service's own, so it
                // matches what is playing.
                AudioService.PlayerState state = playlist.state;
                if (!isCurrentItem || state != AudioService.PlayerState.Playing) {
                    menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                }
                if (isCurrentItem) {
                    if (state == AudioService.PlayerState.Playing || state == AudioService.PlayerState.Preparing) {
                        menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlayerState.Stopped) {
                        menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getProgress(item.uri) > 0) {
                    menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only when the cached file is ready.
                if (item != null && audioCacheService.isReady(item.uri)) {
                    menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added to every row's menu while sharing is enabled.
        if (shareEnabled) {
            menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands the playlist to the service and plays its current index, or 0 when there is
        // no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev711371.app839063.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev711371.app839063.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                return;
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(intent);
                return;
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
                return;
            }
        } else if (id == R.id.prev) {
            // Prev/next go through the service when it is playing this playlist. Otherwise only
            // the local index moves and the list is redrawn, and no playback starts.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.Advance.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleModeFromApp = getShuffleMode();
            if (shuffleModeFromApp == Playlist.ShuffleMode.SEQUENTIAL) {
                shuffleModeFromApp = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                shuffleModeFromApp = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (id == R.id.indicator_repeat) {
            // Each tap moves on from the playlist's mode: off, one track, all tracks, off again.
            Playlist.RepeatMode repeatModeFromApp = playlist != null ? playlist.repeat : Playlist.RepeatMode.OFF;
            switch (repeatModeFromApp) {
                case OFF:
                    repeatModeFromApp = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatModeFromApp,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatModeFromApp = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatModeFromApp,
                            getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    repeatModeFromApp = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatModeFromApp,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        // Item id -1 means the entry did not come from this activity's context menu, so the base
        // class handles it.
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        boolean handled = true;
        // Group ids: 1-3 set as sound, 4 share, 6 track info, 11-19 playback and cache actions
        switch (item.getGroupId()) {
            case 1:
                // Each sound runs only when allowed, and the write-settings grant is checked
                // first. The storage permission is checked next, inside requestSetAsSound.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestSetAsSound(1, trackIndex);
                    } else {
                        requestWriteSettings(1, trackIndex);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSetAsSound(2, trackIndex);
                    } else {
                        requestWriteSettings(2, trackIndex);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSetAsSound(3, trackIndex);
                    } else {
                        requestWriteSettings(3, trackIndex);
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem itemToDelete = playlist.getItem(trackIndex);
                    if (itemToDelete != null) {
                        // With the cache bound it deletes directly. Otherwise a DELETE intent with
                        // the uri starts the service to do it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(itemToDelete.uri);
                        } else {
                            Intent deleteItemIntent = new Intent(
                                    "com.mivorio.dev711371.app839063.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteItemIntent.putExtra(
                                    "com.mivorio.dev711371.app839063.extra.FROM_URI", itemToDelete.uri);
                            startService(deleteItemIntent);
                        }
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    // Shares describeItem's text as plain text through a chooser-less ACTION_SEND.
                    // The activity title is used when that text comes back empty.
                    String intro = "";
                    if (playlist != null) {
                        AudioItem itemToShare = playlist.getItem(trackIndex);
                        if (itemToShare != null) {
                            intro = describeItem(itemToShare);
                            if (intro.length() == 0) {
                                intro = getString(R.string.listening_to,
                                        ActivityHelper.getTitle(this, activityId));
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, intro);
                            startActivity(shareIntent);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Setting the pending item before showDialog lets onPrepareDialog find it
                        // and start the right loader.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Only remote non-stream files can be downloaded; other items leave the
                        // switch unchanged.
                        if (!audioItem.isRemote() || audioItem.type.isStream()) {
                            break;
                        }
                        // The PendingIntent plays this exact track when the download completes. It
                        // goes straight to the bound cache service, or else rides along with a
                        // DOWNLOAD intent with AUTOPLAY true.
                        int requestCode = RequestCodeGenerator.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this,
                                playlist, trackIndex, audioItem.title, requestCode);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent fetchIntent = new Intent(
                                        "com.mivorio.dev711371.app839063.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                fetchIntent.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI", audioItem.uri);
                                fetchIntent.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY", true);
                                fetchIntent.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(fetchIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            break;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (!audioItem.isRemote() || audioItem.type.isStream()) {
                            break;
                        }
                        Intent fetchIntent;
                        if (audioCacheService != null) {
                            // A plain download, without autoplay, goes directly to the bound cache
                            // or through a DOWNLOAD intent with AUTOPLAY false.
                            audioCacheService.download(audioItem.uri, false);
                        } else {
                            fetchIntent = new Intent(
                                    "com.mivorio.dev711371.app839063.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            fetchIntent.putExtra("com.mivorio.dev711371.app839063.extra.FROM_URI", audioItem.uri);
                            fetchIntent.putExtra("com.mivorio.dev711371.app839063.extra.AUTOPLAY", false);
                            startService(fetchIntent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 15:
            case 14:
                // Stream (14) and play (15) both go through playItem; it picks up saved progress
                // as the seek point.
                playItem(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                    // Pause and stop act only when this row is the service's current track in this
                    // playlist.
                    if (onCurrentTrack && playlist.isCurrent(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setPlayOnLoad(true);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                    if (onCurrentTrack && playlist.isCurrent(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setPlayOnLoad(true);
                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                    boolean result = false;
                    // Rewinding the current track seeks the player to 0 and zeroes saved progress.
                    // For any other track only the saved progress is zeroed, so playItem later
                    // sends SEEK_TO 0. The list is redrawn only if something changed.
                    if (onCurrentTrack && playlist.isCurrent(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setPlayOnLoad(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        result = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        result = true;
                    }
                    if (result) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        // Opens the episode screen on the service's current track, passing the playlist through
        // the manager, or shows no_current_track when there is none.
        if (id == R.id.goto_current_track) {
            Intent intent = null;
            if (playlist != null && audioService != null) {
                boolean onCurrentTrack = playlist.matches(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (onCurrentTrack && currentTrackIndex != -1) {
                    intent = new Intent(this, Podcast_1590562788_db00a9bf97_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrackIndex);
                    Podcast_1590562788_db00a9bf97_PlaylistManager.setCurrentPlaylist(playlist);
                }
            }
            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding so it can be restored when the
            // refreshed list arrives.
            saveListState();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
        } else if (id == R.id.repeat_mode_all) {
            // The three repeat entries set their mode without a toast, and are left unhandled when
            // there is no playlist.
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
        } else if (id == R.id.share) {
            // Prefers the service's live title, unless it is the no_track placeholder, followed by
            // the playing uri; for example "Ep 2" and uri u give listening_to("Ep 2") + " u".
            // Without a track it describes the playlist's current item, and the activity title is
            // the last fallback.
            String share = "";
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getTitle();
                if (title != null && title.length() > 0 &&
                        !title.equals(getString(R.string.no_track))) {
                    share = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (share.length() > 0) {
                        share += " ";
                    }
                    share += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                share = describeItem(playlist.getCurrentItem());
            }
            if (share.length() == 0) {
                share = getString(R.string.listening_to,
                        ActivityHelper.getTitle(this, activityId));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(shareIntent);
        } else if (id == R.id.shuffle_mode_off) {
            handled = false;
        } else if (id == R.id.shuffle_mode_on) {
            handled = false;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
            }
        } else {
            handled = false;
        }
        // Unhandled ids, including the shuffle items, go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen the grant is checked again. If granted and a
        // request is waiting, the storage-permission step runs with the stored values; otherwise
        // the pending pair is cleared.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingSoundType != -1 && pendingPosition != -1) {
                        requestSetAsSound(pendingSoundType, pendingPosition);
                    }
                } else {
                    pendingSoundType = -1;
                    pendingPosition = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the sound types that requestSetAsSound passed. A grant sets
        // that sound on the stored track, and a denial does nothing. The pending pair is cleared
        // after every result, including codes passed on to the base class.
        int soundType;
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 1:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    soundType = RingtoneManager.TYPE_RINGTONE;
                    setAsSound(pendingPosition, soundType);
                }
                break;
            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    soundType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsSound(pendingPosition, soundType);
                }
                break;
            case 3:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    soundType = RingtoneManager.TYPE_ALARM;
                    setAsSound(pendingPosition, soundType);
                }
                break;
        }
        pendingSoundType = -1;
        pendingPosition = -1;
    }
}
