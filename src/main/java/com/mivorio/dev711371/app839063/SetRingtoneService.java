/*
 * Handles each intent on the IntentService worker thread. It reads the audio item, an optional
 * asset folder and the sound type from the extras, then copies the track into the public folder
 * for that type. The copy is registered in MediaStore with the flag for its type and set as the
 * system default for that type. One local broadcast always follows: RINGTONE_SET, or ERROR after
 * any IOException or RuntimeException.
 */
package com.mivorio.dev711371.app839063;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the phone's ringtone, notification sound or alarm: copies it to the shared
 * folder of that kind of sound, adds it to the media store and sets it as the default. Answers
 * with RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Extra keys and reply actions all start with this prefix, so senders and receivers must use
     * the same full strings.
     */
    private static final String PREFIX = "com.mivorio.dev711371.app839063.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String audioFolder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // With no type extra the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = PREFIX + "RINGTONE_SET";
        try {
            // Any type other than alarm or notification goes to the ringtones folder.
            String folder = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            dir.mkdirs();
            // The copy is named after the last path segment of the item's uri, or "sound.mp3" when
            // there is none. An existing file of that name is truncated and overwritten.
            String name = Uri.parse(item.uri).getLastPathSegment();
            File file = new File(dir, name != null ? name : "sound.mp3");
            // Try-with-resources closes both streams before MediaStore is told of the file, so the
            // copy is complete when it is registered.
            try (InputStream in = open(item, audioFolder); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // Only the flag for the requested type is set, so the track is listed as a ringtone, a
            // notification or an alarm sound.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound = getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            // Failures in the copy, the MediaStore insert or setting the default all become ERROR.
            // A missing item extra lands here too, through a NullPointerException.
            result = PREFIX + "ERROR";
        }
        Intent reply = new Intent(result);
        // Receivers must list CATEGORY_DEFAULT in their filters, because an intent only matches a
        // filter that holds all of its categories.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /**
     * An asset under the audio folder, a track at an address, or a file or resource.
     */
    private InputStream open(AudioItem item, String audioFolder) throws IOException {
        // An asset path is relative to a non-empty audio folder; for example, folder "audio" and
        // uri "a.mp3" open "audio/a.mp3".
        if (item.isAsset()) {
            return getAssets().open(audioFolder != null && audioFolder.length() > 0
                    ? audioFolder + "/" + item.uri : item.uri);
        }
        if (item.isRemote()) {
            return new URL(item.uri).openStream();
        }
        // openInputStream can return null, and turning that into an IOException makes
        // onHandleIntent report ERROR.
        InputStream in = getContentResolver().openInputStream(Uri.parse(item.uri));
        if (in == null) {
            throw new IOException("Cannot read " + item.uri);
        }
        return in;
    }
}
