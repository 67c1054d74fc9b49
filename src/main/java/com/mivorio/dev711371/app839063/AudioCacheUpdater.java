package com.mivorio.dev711371.app839063;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file other than the one AudioCacheService has open, in
 * the foreground: the track's file is kept and its status is DOWNLOADED. Answers SAVED or ERROR
 * with the request's extras (key, path, autoplay and its intent).
 */
public class AudioCacheUpdater extends IntentService {
    static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev711371.app839063.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST = "com.mivorio.dev711371.app839063.AudioCacheUpdater.broadcast.";
    static final String EXTRA_KEY = "com.mivorio.dev711371.app839063.extra.KEY";
    static final String EXTRA_PATH = "com.mivorio.dev711371.app839063.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // In the foreground before the intent is queued for the worker thread.
        startForeground(R.id.audio_cache_update_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setContentTitle(getString(R.string.audio_cache_updating))
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions end without a reply.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        // The file name comes under EXTRA_AUDIO_CACHE_FILENAME, not EXTRA_FILENAME as for the
        // loader and saver.
        String file = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String event = "SAVED";
        try {
            // A map still registered is newer than its file.
            AudioCacheMap map = AudioCacheService.findCacheMap(file);
            if (map == null) {
                try {
                    // A missing file starts an empty map; any other read error answers ERROR and
                    // writes nothing.
                    map = AudioCacheLoader.readFile(this, file);
                } catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            // Downloads are named directly under the cache folder.
            map.setFilePath(key, new File(intent.getStringExtra(EXTRA_PATH)).getName());
            // Path and flag are set before the status, so a status listener already sees a kept
            // file.
            map.setFlag(key, true);
            map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            // Written even for a registered map, so the file matches it.
            AudioCacheSaver.writeFile(this, file, map);
        } catch (IOException e) {
            event = "ERROR";
        }
        Intent reply = new Intent(BROADCAST + event);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // All the request's extras go back, so the receiver still has the key, path and autoplay
        // intent.
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
