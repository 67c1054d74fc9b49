/*
 * Writes a registered AudioCacheMap to the app's private files on the IntentService worker thread.
 * While running it keeps a sync notification up as a foreground service. The outcome is reported
 * by local broadcast. writeFile is also called directly by AudioCacheUpdater. Requests queue and
 * run one at a time.
 */
package com.mivorio.dev711371.app839063;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map AudioCacheService registered under a file name to that file of the app's files,
 * in the foreground. Answers SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST = "com.mivorio.dev711371.app839063.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * MODE_PRIVATE replaces any earlier content rather than appending to it. try-with-resources
     * closes the stream whether or not write throws.
     */
    static void writeFile(Context context, String file, AudioCacheMap map) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(file, Context.MODE_PRIVATE)))) {
            map.write(out);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called for every start request, before the request is queued. Because the notification
        // id is fixed, repeat calls update one notification rather than adding more.
        startForeground(R.id.audio_cache_save_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setContentTitle(getString(R.string.audio_cache_saving))
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .build());
        // The superclass queues the intent for onHandleIntent, and skipping this call would drop
        // the request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // The map is looked up when the request is handled, so the file gets the map's contents at
        // that moment.
        AudioCacheMap map = AudioCacheService.findCacheMap(file);
        String event = "SAVED";
        try {
            // A missing map is turned into an IOException so that it ends in the same ERROR
            // broadcast as a failed write.
            if (map == null) {
                throw new IOException("No audio cache registered for " + file);
            }
            writeFile(this, file, map);
        } catch (IOException e) {
            event = "ERROR";
        }
        Intent reply = new Intent(BROADCAST + event);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, file);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
