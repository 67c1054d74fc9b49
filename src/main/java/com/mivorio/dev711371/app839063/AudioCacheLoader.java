/*
 * Handles each request on the IntentService worker thread, one at a time. readFile parses the
 * named file through AudioCacheMap.read. The outcome then goes out as a local broadcast whose
 * action name ends in the event word. AudioCacheUpdater calls readFile directly when no map is
 * registered for its file.
 */
package com.mivorio.dev711371.app839063;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file of the app's files into a new map and registers it with AudioCacheService
 * under the file's name. Answers LOADED, FILE_NOT_FOUND or ERROR with the file name and the
 * request's merge flag.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST = "com.mivorio.dev711371.app839063.AudioCacheLoader.broadcast.";
    static final String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev711371.app839063.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    static AudioCacheMap readFile(Context context, String file) throws IOException {
        // The new map gets the default capacity and no delete callback. Entries read beyond that
        // capacity are evicted as they are put, the least recently used first.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(file)))) {
            map.read(in);
        }
        return map;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String event = "LOADED";
        try {
            // registerCacheMap is reached only after the whole file has been read, so a failed
            // read registers nothing.
            AudioCacheService.registerCacheMap(file, readFile(this, file));
        } catch (FileNotFoundException e) {
            event = "FILE_NOT_FOUND";
        } catch (IOException e) {
            event = "ERROR";
        }
        Intent reply = new Intent(BROADCAST + event);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, file);
        // The merge flag is echoed back as it came, or false when absent. The receiver can then
        // decide what to do with the loaded map without keeping its own record of the request.
        reply.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
