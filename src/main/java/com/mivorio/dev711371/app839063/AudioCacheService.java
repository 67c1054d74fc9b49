/*
 * Runs an Android service that keeps a map of cached audio downloads for one named cache file at a
 * time. It starts separate downloader, loader, saver and updater services by intent, and four
 * local-broadcast receivers registered in onCreate handle their results. Requests arrive either as
 * onStartCommand actions or as direct calls on a bound instance, and each outcome is announced
 * again as a local broadcast. The receivers share several fields. currentFile and cacheMap name
 * the active cache, loadingFile and savingFile stop duplicate loader and saver runs, and
 * pendingDownloads with foregroundCount keep the foreground notification up until the last tracked
 * download ends. Status changes stamp lastChangeTime, and saveCurrent writes only when that stamp
 * is newer than lastSaveTime. The static cacheMaps registry passes maps to the other services by
 * file name.
 */
package com.mivorio.dev711371.app839063;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheManager, so its getStatus and getProgress answer from whichever map is current.
 * When that map is null, as after onDestroy, they fall back to NONE and -1.
 */
public class AudioCacheService extends Service implements CacheManager {
    /**
     * Intent actions dispatched in onStartCommand by exact string match. START only brings the
     * service up, and an intent with any other action is ignored there.
     */
    public static final String ACTION_START = "com.mivorio.dev711371.app839063.AudioCache.action.START";
    public static final String ACTION_SET_ITEM = "com.mivorio.dev711371.app839063.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "com.mivorio.dev711371.app839063.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.mivorio.dev711371.app839063.AudioCache.action.DELETE";
    public static final String ACTION_SAVE_CACHE = "com.mivorio.dev711371.app839063.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.mivorio.dev711371.app839063.AudioCache.action.LOAD_CACHE";
    /**
     * Local broadcasts sent through broadcastManager. Each one carries CATEGORY_DEFAULT, so
     * receivers must include that category in their filters.
     */
    public static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev711371.app839063.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev711371.app839063.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_DELETED = "com.mivorio.dev711371.app839063.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev711371.app839063.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev711371.app839063.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_SAVED = "com.mivorio.dev711371.app839063.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED = "com.mivorio.dev711371.app839063.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev711371.app839063.AudioCache.broadcast.ALREADY_IN_CACHE";
    /**
     * Extra keys shared with the downloader, loader, saver and updater intents. EXTRA_FROM_URI
     * carries the cache key, which is also the download source.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev711371.app839063.extra.STATUS";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev711371.app839063.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev711371.app839063.extra.TO_PATH";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev711371.app839063.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev711371.app839063.extra.AUTOPLAY";
    public static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev711371.app839063.extra.AUTOPLAY_INTENT";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev711371.app839063.extra.ERROR_MESSAGE";
    public static final String EXTRA_FILE = "com.mivorio.dev711371.app839063.extra.FILE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev711371.app839063.extra.FILENAME";
    public static final String EXTRA_ONLY_IF_CHANGED = "com.mivorio.dev711371.app839063.extra.ONLY_IF_CHANGED";
    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev711371.app839063.extra.AUDIO_CACHE_FILENAME";
    // Cache maps handed between this service and the loader/saver services, keyed by file name.
    private static Map<String, AudioCacheMap> cacheMaps;
    private static final String PREF_NAME = "AudioCacheService";
    /**
     * Prefix for per-file preference flags. A file named "a.cache" is stored under
     * "notfound_a.cache". markNotFound sets the flag to true, and loadAndMerge then skips that
     * file for good.
     */
    private static final String PREF_NOT_FOUND = "notfound_";
    /**
     * Capacity given to every AudioCacheMap created here. It is also exposed through
     * getDefaultCacheSize.
     */
    private static final int MAX_CACHED_PER_LIST = 1024;
    /**
     * One id serves both startForeground and the progress updates, so PROGRESS broadcasts rewrite
     * the same foreground notification instead of stacking new ones.
     */
    private static final int AUDIO_DOWNLOAD_NOTIFICATION_ID = R.id.audio_download_notification;
    /**
     * Set in onCreate. Every broadcast helper dereferences it, so none of them can run before
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Name of the file that cacheMap belongs to. The empty string means no file has been opened
     * yet, and openCache treats that as a first open whose entries get merged.
     */
    private String currentFile = "";
    /**
     * File a saver is running for. startSaver refuses to start a second saver for the same name,
     * and the saver receiver ignores results for any other name.
     */
    private String savingFile;
    /**
     * File a plain load is running for. loadFile will not restart a loader for it, and LOADED,
     * CANCELLED and error results are matched against it.
     */
    private String loadingFile;
    /**
     * When non-empty, this file is loaded as soon as the running saver reports SAVED, CANCELLED or
     * ERROR. It is cleared once a load for it starts or finishes.
     */
    private String pendingFile = "";
    /**
     * Keys whose downloads this service is tracking. The field is reset to null whenever it
     * becomes empty, which is why every reader checks for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Stamped by statusListener on every status change, and by successful loads and merges. It is
     * compared against lastSaveTime in hasUnsavedChanges.
     */
    private long lastChangeTime;
    /**
     * Set when the saver reports SAVED, not when the save starts. Cancelled or failed saves leave
     * it untouched, so the changes still count as unsaved.
     */
    private long lastSaveTime;
    /**
     * Outside listener. statusListener forwards each change to it when it is non-null.
     */
    private CacheManager.StatusListener listener;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Count of foreground requests. showForeground adds one per started download, and each
     * finished, cancelled or failed tracked download subtracts one. When the count reaches zero it
     * is clamped to 0, the current cache is saved and the foreground state is dropped.
     */
    private int foregroundCount;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Installed on every map this service adopts. It turns the map's delete outcome into either
     * BROADCAST_DELETED or a BROADCAST_ERROR carrying the unable-to-delete message.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onFileDeleted(String key, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Unnamed map used before any file is opened. Its entries can later be merged into the first
     * file's map by openCache.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(MAX_CACHED_PER_LIST, deleteCallback);

    /**
     * Stamps lastChangeTime first, which makes hasUnsavedChanges true so the next saveCurrent
     * actually writes. It then broadcasts STATUS_CHANGE and notifies any outside listener.
     */
    private CacheManager.StatusListener statusListener = new CacheManager.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheStatus status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatus(key, status);
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Calling startForeground repeatedly with the same id only refreshes one notification. The
     * counter records how many downloads rely on it.
     */
    private void showForeground(Notification notification) {
        foregroundCount++;
        startForeground(AUDIO_DOWNLOAD_NOTIFICATION_ID, notification);
    }

    /**
     * With a live instance, this calls saveCurrent, which writes only if there are unsaved
     * changes. Otherwise it starts the service with ONLY_IF_CHANGED set, so onStartCommand applies
     * the same check.
     */
    static void requestSave(Context context, AudioCacheService service) {
        if (service != null) {
            service.saveCurrent();
        } else {
            Intent intent = new Intent(ACTION_SAVE_CACHE, null, context.getApplicationContext(), AudioCacheService.class);
            intent.putExtra(EXTRA_ONLY_IF_CHANGED, true);
            context.startService(intent);
        }
    }

    /**
     * Handles results from the updater service, which records finished downloads into cache files
     * other than the current one. SAVED may fire the autoplay intent and always announces
     * DOWNLOADED. SAVED, CANCELLED and ERROR all release the foreground slot, but only for keys in
     * pendingDownloads.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.PATH");
                    boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                    // The autoplay PendingIntent is sent only when the flag is set and an intent
                    // was actually supplied.
                    if (autoPlay && autoPlayIntent != null) {
                        try {
                            autoPlayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // The target no longer accepts the intent; nothing to play.
                        }
                    }
                    // Only keys this service tracked took a foreground slot, so only those
                    // decrement foregroundCount. Untracked keys are just announced.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        foregroundCount--;
                        // The last tracked download has ended. The count is clamped so a stray
                        // extra result cannot push it below zero. The cache is saved before the
                        // notification is removed.
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancel for a tracked key releases its foreground slot the same way a finished
                // one does, but no status is broadcast here.
                String key = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // An updater error is handled like a cancel. It releases the slot for a tracked
                // key and sends no error broadcast from this branch.
                String key = intent.getStringExtra("com.mivorio.dev711371.app839063.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles downloader results. A result applies to the current map when it was requested for
     * currentFile or when its key is already in the current map. DOWNLOADED results for other
     * files are passed on to the updater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            // The downloader echoes back the cache file name that startDownload sent. A result
            // tagged with another file, or with no file at all, gives false.
            boolean isCurrent = file != null && file.equals(currentFile);
            if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                // Marks the key DOWNLOADING and tracks it as pending. A download started elsewhere
                // still gets tracked, so its later result is matched by isPending. The DOWNLOADING
                // event is then relayed with its key and path.
                if (key != null && key.length() > 0 && (isCurrent || cacheMap.contains(key))) {
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    cacheMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADING);
                    addPending(key);
                    Intent local = new Intent(BROADCAST_DOWNLOADING);
                    local.addCategory(Intent.CATEGORY_DEFAULT);
                    local.putExtra(EXTRA_FROM_URI, key);
                    local.putExtra(EXTRA_TO_PATH, path);
                    broadcastManager.sendBroadcast(local);
                }
            }
            // This is a separate if rather than an else-if. An intent has exactly one action, so
            // at most one branch of this method still runs.
            if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0) {
                    if (isCurrent || cacheMap.contains(key)) {
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // The downloaded flag and the DOWNLOADED status are set on the map before
                        // the autoplay intent fires and before anything is announced.
                        cacheMap.setFlag(key, true);
                        cacheMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                        boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        PendingIntent autoPlayIntent;
                        if (autoPlay && (autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT)) != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // The target no longer accepts the intent; nothing to play.
                            }
                        }
                        // This is computed before the key is removed from pendingDownloads,
                        // because isPending would return false after the removal.
                        boolean serviceForeground = isCurrent || isPending(key);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        if (serviceForeground) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrent();
                                stopForeground(true);
                            }
                        }
                    }
                    if (!isCurrent) { // The download belongs to another cache file; let the updater record it
                        // This runs even when the key was also handled above, for example a key
                        // present in the current map but downloaded for another file. In that case
                        // both maps record it. The updater receives every downloader extra,
                        // including any autoplay settings, and then file, key and path are set
                        // explicitly.
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        if (file != null && file.length() > 0 && key != null && key.length() > 0
                                && path != null && path.length() > 0) {
                            Intent updater = new Intent("com.mivorio.dev711371.app839063.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updater.putExtras(intent.getExtras());
                            }
                            updater.putExtra(EXTRA_AUDIO_CACHE_FILENAME, file);
                            updater.putExtra("com.mivorio.dev711371.app839063.extra.KEY", key);
                            updater.putExtra("com.mivorio.dev711371.app839063.extra.PATH", path);
                            // The updater is started as a foreground service, so it can run while
                            // the app is in the background.
                            ContextCompat.startForegroundService(AudioCacheService.this, updater);
                        }
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Progress only updates the shared notification and changes no map state. For a
                // target path like "/x/y/song.mp3", the content text becomes "song.mp3".
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (isCurrent || cacheMap.contains(key))) {
                    long current = intent.getLongExtra("com.mivorio.dev711371.app839063.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev711371.app839063.extra.TOTAL_BYTES", 0);
                    String to = intent.getStringExtra(EXTRA_TO_PATH);
                    String text = to != null ? fileNameOf(to) : "";
                    Notification notification = buildNotification()
                            .setContentText(text)
                            .setProgress((int) total, (int) current, false)
                            .build();
                    notificationManager.notify(AUDIO_DOWNLOAD_NOTIFICATION_ID, notification);
                }
            } else if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Marks the key CANCELLED. The foreground slot is released only for the current
                // file or a tracked key, matching the DOWNLOADED branch.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if (key != null && key.length() > 0 && (isCurrent || cacheMap.contains(key))) {
                    cacheMap.setStatus(key, CacheItem.CacheStatus.CANCELLED);
                    if (isCurrent || isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                // Marks the key ERROR. A non-empty downloader message is relayed together with the
                // key. Without one, the generic error broadcast goes out, which carries no key.
                if (key != null && key.length() > 0 && (isCurrent || cacheMap.contains(key))) {
                    cacheMap.setStatus(key, CacheItem.CacheStatus.ERROR);
                    String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (message != null && message.length() > 0) {
                        Intent local = new Intent(BROADCAST_ERROR);
                        local.addCategory(Intent.CATEGORY_DEFAULT);
                        local.putExtra(EXTRA_ERROR_MESSAGE, message);
                        local.putExtra(EXTRA_FROM_URI, key);
                        broadcastManager.sendBroadcast(local);
                    } else {
                        broadcastError();
                    }
                    if (isCurrent || isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrent();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposes the per-map capacity used for every AudioCacheMap built here.
     */
    static int getDefaultCacheSize() {
        return MAX_CACHED_PER_LIST;
    }

    /**
     * Creates the registry on first use. Passing a null map removes the entry for that file, and a
     * null or empty file name is ignored entirely.
     */
    public static void registerCacheMap(String file, AudioCacheMap cacheMap) {
        if (file != null && file.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(file, cacheMap);
                } else {
                    cacheMaps.remove(file);
                }
            }
        }
    }

    /**
     * Handles loader results. Two kinds of load exist: a plain load of the current file started by
     * loadFile, and a merge load started by loadAndMerge, which the MERGE_AND_DELETE extra marks.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                if (file != null && file.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev711371.app839063.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // The merge load folds the loaded file into the current cache. Success
                        // counts as a change, and the merge is announced as LOADED for that file.
                        if (mergeAndDelete(file)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(file);
                        }
                    } else if (file.equals(currentFile)) {
                        // With immediate set, entries gathered in the current map while loading
                        // are merged into the map found for the file before it becomes current.
                        selectCache(file, true);
                        if (file.equals(pendingFile)) {
                            pendingFile = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(file);
                        loadingFile = "";
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                // A plain load is cancelled only when the report is for the file actually being
                // loaded. The cancel is relayed and the loading slot is freed.
                if (file != null && file.equals(loadingFile)) {
                    broadcastCancelled(file);
                    loadingFile = "";
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev711371.app839063.extra.MERGE_AND_DELETE", false);
                // A merge source that no longer exists is flagged, so loadAndMerge never requests
                // it again.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, file);
                } else if (file != null && file.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev711371.app839063.extra.MERGE_AND_DELETE", false);
                // Errors in merge loads are ignored. Only a failing plain load of the tracked file
                // is reported, and that report frees the loading slot.
                if (!mergeAndDelete && file != null && file.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Handles saver results, but only for savingFile. Each outcome frees the saving slot and then
     * starts any pending load. Only SAVED stamps lastSaveTime, so after a cancel or an error the
     * changes still count as unsaved.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                if (file != null && file.equals(savingFile)) {
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(file);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                if (file != null && file.equals(savingFile)) {
                    broadcastCancelled(file);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra(EXTRA_FILENAME);
                if (file != null && file.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Static so that the loader receiver can call it with the service as context. apply() writes
     * the flag to preferences asynchronously.
     */
    private static void markNotFound(Context context, String file) {
        if (file != null && file.length() > 0) {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putBoolean(PREF_NOT_FOUND + file, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The map is registered under the file name before the saver starts, because the saver is
     * handed only the name. savingFile is set first, so a repeat call for the same file skips
     * while this save runs.
     */
    private void startSaver(String file, AudioCacheMap cacheMap) {
        if (file != null && file.length() > 0 && cacheMap != null && !file.equals(savingFile)) {
            Intent saver = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(file, cacheMap);
            saver.putExtra(EXTRA_FILENAME, file);
            savingFile = file;
            ContextCompat.startForegroundService(AudioCacheService.this, saver);
        }
    }

    /**
     * When no map is registered for the file, a new empty map is made current, registered, and a
     * loader is started. The later LOADED result then comes back here with immediate set. If that
     * result finds the same map, cache equals cacheMap and nothing is merged. A map that is
     * already registered is wired to this service's callbacks and adopted.
     */
    private void selectCache(String file, boolean immediate) {
        AudioCacheMap cache = findCacheMap(file);
        if (cache == null) {
            cacheMap = new AudioCacheMap(MAX_CACHED_PER_LIST, deleteCallback);
            cacheMap.statusListener = statusListener;
            registerCacheMap(file, cacheMap);
            loadFile(file);
        } else {
            cache.deleteCallback = deleteCallback;
            cache.statusListener = statusListener;
            if (immediate && cacheMap != null && cache != cacheMap) {
                cache.mergeFrom(cacheMap);
            }
            cacheMap = cache;
        }
        // This is assigned after loadFile has been called. The loader reports back through a
        // broadcast, which arrives later, so by then currentFile matches when LOADED is checked.
        currentFile = file;
    }

    /**
     * Absorbs another cache file into the current one. The current map's entries are merged into
     * the loaded map. That map becomes cacheMap and is registered under currentFile. The source
     * file is then deleted, flagged as not found and unregistered. It returns false for the
     * current file, an empty name, or a file with no registered map.
     */
    private boolean mergeAndDelete(String file) {
        if (file == null || file.length() <= 0 || file.equals(currentFile)) {
            return false;
        }
        AudioCacheMap cache = findCacheMap(file);
        if (cache == null) {
            return false;
        }
        if (cache != null) {
            cache.deleteCallback = deleteCallback;
            cache.statusListener = statusListener;
            if (cache != cacheMap) {
                if (cacheMap != null) {
                    cache.mergeFrom(cacheMap);
                }
            }
            cacheMap = cache;
            registerCacheMap(currentFile, cacheMap);
        }
        // getFileStreamPath resolves the name inside the app's private files directory. The
        // deletion runs as a task, and its outcome is not reported.
        File cacheFile = getFileStreamPath(file);
        String path = cacheFile.getAbsolutePath();
        if (cacheFile.exists()) {
            FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                @Override
                public void onDeleteResult(boolean deleted) {
                    // The result of removing the merged file is not reported.
                }
            });
            task.execute(path);
        }
        // The file is flagged whether or not deletion succeeds, so later loadAndMerge calls skip
        // it either way.
        markNotFound(this, file);
        if (file != null && file.length() > 0 && cacheMaps != null) {
            cacheMaps.remove(file);
        }
        return true;
    }

    /**
     * Returns null for a null or empty name, for a name that was never registered, or before any
     * registration has happened.
     */
    public static AudioCacheMap findCacheMap(String file) {
        AudioCacheMap cache = null;
        if (file != null && file.length() > 0 && cacheMaps != null) {
            cache = cacheMaps.get(file);
        }
        return cache;
    }

    /**
     * Saves only when a status change or load happened after the last successful save.
     */
    private void saveCurrent() {
        if (hasUnsavedChanges()) {
            startSaver(currentFile, cacheMap);
        }
    }

    private void broadcastSaved(String file) {
        Intent intent = new Intent(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String file) {
        Intent intent = new Intent(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The key goes into both EXTRA_FILE and EXTRA_FROM_URI, so receivers reading either extra find
     * it.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_FROM_URI, file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with no message and no key. It is used when the underlying result supplies
     * neither.
     */
    final void broadcastError() {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyCached(String key, String path) {
        Intent intent = new Intent(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name, which a receiver can turn back into the constant with
     * valueOf. The key travels under EXTRA_FILE, not EXTRA_FROM_URI.
     */
    private void broadcastStatus(String key, CacheItem.CacheStatus status) {
        Intent intent = new Intent(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, key);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both stamps start at 0, so a fresh instance reports no changes. If a change happens at time
     * 1000 and a save at 1200, the result is false. A later change at 1300 makes it true again.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, key);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * One builder is created lazily and reused. Every call site then overwrites its content text
     * and progress, so whichever call came last decides what the notification shows. The
     * "audio_cache" channel exists only because onCreate creates it on API 26 and later.
     */
    private NotificationCompat.Builder buildNotification() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Set semantics make a repeat add harmless. That matters because startDownload and the
     * DOWNLOADING broadcast both add the same key.
     */
    private void addPending(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * A plain load is skipped while the same file is already loading. loadingFile is set before
     * the loader starts. Unlike the saver, the loader is started as an ordinary service.
     */
    final void loadFile(String file) {
        if (file != null && file.length() > 0 && !file.equals(loadingFile)) {
            Intent loader = new Intent(this, AudioCacheLoader.class);
            loader.putExtra(EXTRA_FILENAME, file);
            loadingFile = file;
            startService(loader);
            if (file.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Saves cacheMap under the given name, whatever file that map was loaded from.
     */
    private void saveFile(String file) {
        startSaver(file, cacheMap);
    }

    /**
     * The file must be non-null, because length() is called on it. A merge load is started unless
     * the file is current or flagged as not found. It does not touch loadingFile, so merge loads
     * never block plain loads.
     */
    public final void loadAndMerge(String file) {
        if (file.length() > 0) {
            boolean notFound = file.length() > 0;
            if (notFound) {
                notFound = false;
                SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                if (pref != null) {
                    notFound = pref.getBoolean(PREF_NOT_FOUND + file, false);
                }
            }
            if (!notFound && !file.equals(currentFile)) {
                Intent loader = new Intent(this, AudioCacheLoader.class);
                loader.putExtra(EXTRA_FILENAME, file);
                loader.putExtra("com.mivorio.dev711371.app839063.extra.MERGE_AND_DELETE", true);
                startService(loader);
            }
        }
    }

    /**
     * The file must be non-null. Reopening the current file does nothing. When no file is open
     * yet, the unnamed map's entries are merged into the file's map. Otherwise the old map is
     * registered and saved under its own name, and the new cache is selected without merging. A
     * null map, as after onDestroy, goes straight to selection.
     */
    public final void openCache(String file) {
        if (file.length() > 0) {
            if (cacheMap != null) {
                if (file.equals(currentFile)) {
                    return;
                } else if (currentFile == null || currentFile.length() <= 0) {
                    selectCache(file, true);
                    return;
                } else {
                    registerCacheMap(currentFile, cacheMap);
                    saveFile(currentFile);
                }
            }
            selectCache(file, false);
        }
    }

    /**
     * Starts a download without overwriting an existing copy and without any completion intent.
     */
    public final boolean download(String key, boolean autoPlay) {
        return startDownload(key, false, autoPlay, null);
    }

    /**
     * Returns true when the key is already downloading, already cached with its file on disk, or a
     * new download was started. Returns false for a null or empty key, a missing map, or no
     * network. Key "k" that is flagged as downloaded and whose file exists is set to READY and
     * announced as already cached, and no download starts.
     */
    public final boolean startDownload(String key, boolean overwrite, boolean autoPlay, PendingIntent onCompleteIntent) {
        if (isPending(key)) {
            // Already downloading
            return true;
        }

        if (cacheMap != null && key != null && key.length() > 0) {
            if (!overwrite && cacheMap.isDownloaded(key)) {
                String path = cacheMap.getFilePath(key);
                if (new File(path).exists()) {
                    cacheMap.setStatus(key, CacheItem.CacheStatus.READY);
                    broadcastAlreadyCached(key, path);
                    return true;
                }
            }
            // A download is queued only when NetworkChecker.isAvailable() is true. Otherwise the
            // method falls through and returns false without changing any status.
            if (NetworkChecker.isAvailable()) {
                cacheMap.setStatus(key, CacheItem.CacheStatus.QUEUED);
                File cacheDir = new File(cacheMap.getDirectory());
                cacheDir.mkdirs();
                // The target path is stored in the map before the intent is built, so getFilePath
                // returns it both for the downloader extra and for later lookups.
                String partialPath = cacheMap.makeFilePath(key);
                cacheMap.setFilePath(key, partialPath);
                Intent downloader = new Intent(this, FileDownloader.class);
                downloader.putExtra(EXTRA_FROM_URI, key);
                downloader.putExtra(EXTRA_TO_PATH, cacheMap.getFilePath(key));
                downloader.putExtra("com.mivorio.dev711371.app839063.extra.ACCEPT_HEADER", "audio/*");
                downloader.putExtra(EXTRA_AUTOPLAY, autoPlay);
                // The result is tagged with the file that was current at request time. The
                // receiver's isCurrent check uses this tag to route results after another cache
                // has been opened.
                downloader.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
                downloader.putExtra("com.mivorio.dev711371.app839063.extra.TIMESTAMP", System.currentTimeMillis());
                if (onCompleteIntent != null) {
                    downloader.putExtra(EXTRA_AUTOPLAY_INTENT, onCompleteIntent);
                }
                downloader.putExtra(EXTRA_OVERWRITE, overwrite);
                // HTML responses are listed as unacceptable, so the downloader is told not to
                // treat a web page as audio.
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                downloader.putStringArrayListExtra("com.mivorio.dev711371.app839063.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                // Show download progress notification.
                showForeground(buildNotification().setContentText("").build());
                startService(downloader);
                addPending(key);
                return true;
            }
        }
        return false;
    }

    @Override
    public final CacheItem.CacheStatus getStatus(String key) {
        // Returns NONE when there is no map.
        return cacheMap != null ? cacheMap.getStatus(key) : CacheItem.CacheStatus.NONE;
    }

    @Override
    public final int getProgress(String key) {
        // Returns -1 when there is no map.
        return cacheMap != null ? cacheMap.getProgress(key) : -1;
    }

    public final void setProgress(String key, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(key, progress);
        }
    }

    public final void setProgressWithStatus(String key, int progress, CacheItem.CacheStatus status) {
        if (cacheMap != null) {
            cacheMap.setProgressWithStatus(key, progress, status);
        }
    }

    public final void setStatus(String key, CacheItem.CacheStatus status) {
        if (cacheMap != null) {
            cacheMap.setStatus(key, status);
        }
    }

    public final void setFlag(String key, boolean flag) {
        if (cacheMap != null) {
            cacheMap.setFlag(key, flag);
        }
    }

    /**
     * Only QUEUED or DOWNLOADING keys are sent a cancel, tagged with the current file. The status
     * is not changed here; the CANCELLED broadcast from the downloader updates it.
     */
    public final void cancelDownload(String key) {
        if (cacheMap != null) {
            if (key != null && key.length() > 0) {
                CacheItem.CacheStatus status = cacheMap.getStatus(key);
                if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                    Intent fileIntent = new Intent("com.mivorio.dev711371.app839063.FileDownloader.action.CANCEL",
                            null, getApplicationContext(), FileDownloader.class);
                    fileIntent.putExtra(EXTRA_FROM_URI, key);
                    fileIntent.putExtra("com.mivorio.dev711371.app839063.extra.TIMESTAMP", System.currentTimeMillis());
                    fileIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
                    startService(fileIntent);
                }
            }
        }
    }

    /**
     * Returns the text after the last separator. "/a/b/song.mp3" gives "song.mp3". Backslashes are
     * checked only when no forward slash exists, so "C:\\x\\y.ogg" gives "y.ogg". A path with
     * neither separator is returned whole.
     */
    private static String fileNameOf(String filePath) {
        if (filePath == null) {
            return "";
        }
        int sep = filePath.lastIndexOf('/');
        if (sep < 0) {
            sep = filePath.lastIndexOf('\\');
        }
        return sep >= 0 ? filePath.substring(sep + 1) : filePath;
    }

    /**
     * Returns false for a null key or when nothing is tracked.
     */
    final boolean isPending(String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    /**
     * Returns true whenever the key is flagged as downloaded and the network check passes, even
     * before deletion finishes or when there is no path. The real outcome arrives later through
     * the callback as DELETED or ERROR. If the file is already gone, the flag and status are reset
     * at once and nothing is broadcast.
     */
    public final boolean deleteCache(final String key) {
        if (cacheMap != null && key != null && key.length() > 0) {
            if (NetworkChecker.isAvailable()) {
                if (cacheMap.isDownloaded(key)) {
                    final String path = cacheMap.getFilePath(key);
                    if (path != null && path.length() > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                                @Override
                                public void onDeleteResult(boolean deleted) {
                                    if (deleted) {
                                        cacheMap.setFlag(key, false);
                                        cacheMap.setStatus(key, CacheItem.CacheStatus.READY);
                                        broadcastDeleted(key, path);
                                    } else {
                                        broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            });
                            task.execute(path);
                        } else {
                            cacheMap.setFlag(key, false);
                            cacheMap.setStatus(key, CacheItem.CacheStatus.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the empty string when there is no map, and the same fallback applies to the path
     * getters below.
     */
    public final String getCacheDirPath() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    public final CacheItem getItem(String key) {
        // With no map, this hands back CacheItem.empty() instead of null.
        return cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty();
    }

    public final boolean hasFile(String key) {
        return cacheMap != null ? cacheMap.contains(key) : false;
    }

    public final boolean isReady(String key) {
        return cacheMap != null ? cacheMap.isDownloaded(key) : false;
    }

    public final String getFilePath(String key) {
        return cacheMap != null ? cacheMap.getFilePath(key) : "";
    }

    public final String getPartialPath(String key) {
        return cacheMap != null ? cacheMap.getPartialPath(key) : "";
    }

    /**
     * Cancel notices name the loader's or saver's file under EXTRA_FILENAME.
     */
    final void broadcastCancelled(String file) {
        Intent intent = new Intent(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get this instance through LocalBinder and call its public methods
        // directly.
        return new LocalBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        // broadcastManager must exist before the receivers below register with it. The channel
        // must exist before any notification is posted to "audio_cache".
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // The channel is low importance, secret on the lock screen, and has no badge, lights
            // or vibration.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The initial map is replaced only if it is missing or is the shared empty map.
        // statusListener is then attached so that changes stamp lastChangeTime.
        if (cacheMap == null || cacheMap == AudioCacheMap.emptyMap) {
            cacheMap = new AudioCacheMap(MAX_CACHED_PER_LIST, deleteCallback);
        }
        cacheMap.statusListener = statusListener;
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev711371.app839063.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev711371.app839063.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // The slots are reset when their receivers register, so stale names from an
                // earlier life cannot block new saves or loads.
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFile = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // The intent and its action must be non-null, because equals is called on the action.
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Starting the service is all this action does.
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String file = intent.getStringExtra(EXTRA_FILENAME);
            // With no file name given, the current file is used. With neither available, saveFile
            // gets nothing usable and startSaver ignores it.
            if ((file == null || file.length() == 0) && currentFile != null && currentFile.length() > 0) {
                file = currentFile;
            }
            boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            // Without ONLY_IF_CHANGED, this saves unconditionally. With it, the save happens only
            // if there are unsaved changes.
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveFile(file);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String file = intent.getStringExtra(EXTRA_FILENAME);
            if ((file == null || file.length() == 0) && currentFile != null && currentFile.length() > 0) {
                file = currentFile;
            }
            // loadFile ignores a null or empty name and a file that is already loading.
            loadFile(file);
        } else if (action.equals(ACTION_SET_ITEM)) {
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String key = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            // A missing key makes startDownload return false without doing anything.
            startDownload(key, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            String key = intent.getStringExtra(EXTRA_FROM_URI);
            // A missing key makes deleteCache return false.
            deleteCache(key);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // start requests are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no result can change state during teardown.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // savingFile is cleared before saveCurrent, so startSaver's same-file check cannot
            // skip this final save.
            savingFile = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Any unsaved changes are written through the saver before the map is released.
        saveCurrent();
        // The callbacks are detached because the map can stay in the static registry, and it must
        // not call back into a destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteCallback = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
