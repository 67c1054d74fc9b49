/*
 * Runs each download request on one background thread and keeps the service alive until the queue
 * drains. Each start command adds one to activeCount on the main thread and queues download().
 * When a download returns, a task posted back to the main thread takes one away, and the service
 * stops itself at zero. A CANCEL command only writes a time into cancelTimes. The worker thread
 * reads that map before it starts and after every chunk it reads. Bytes go to a ".part" file
 * beside the target, which is renamed onto the target only after the whole body has arrived.
 */
package com.mivorio.dev711371.app839063;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP, one after another, each to the path it is asked for; a CANCEL stops a
 * download asked for before it. Every request's extras go back with each broadcast: DOWNLOADING,
 * PROGRESS (bytes so far and in all, 0 when unknown), then DOWNLOADED, CANCELLED or ERROR (with a
 * message).
 */
public class FileDownloader extends Service {
    /**
     * A CANCEL intent names the download by its EXTRA_FROM_URI and may carry EXTRA_TIMESTAMP; it
     * queues no work of its own.
     */
    static final String ACTION_CANCEL = "com.mivorio.dev711371.app839063.FileDownloader.action.CANCEL";
    /**
     * The event name is appended to this prefix, so a progress report goes out with the action
     * BROADCAST + "PROGRESS".
     */
    private static final String BROADCAST = "com.mivorio.dev711371.app839063.FileDownloader.broadcast.";
    static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev711371.app839063.extra.ACCEPT_HEADER";
    static final String EXTRA_TIMESTAMP = "com.mivorio.dev711371.app839063.extra.TIMESTAMP";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev711371.app839063.extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev711371.app839063.extra.PROGRESS_BYTES";
    static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev711371.app839063.extra.TOTAL_BYTES";
    /**
     * Progress goes out at most every 500 ms, apart from the chunk that brings done up to a known
     * total.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    // Time of the last cancel asked for each address; downloads asked for until then stop.
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();
    /**
     * A single thread, so queued downloads run strictly in the order their start commands arrived.
     */
    private ExecutorService executor;
    private Handler handler;
    /**
     * Read and changed only on the main thread, in onStartCommand and in the tasks posted through
     * handler.
     */
    private int activeCount;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        // Created in onCreate, so it posts to the main thread, where activeCount is kept.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            String key = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (key != null) {
                // With no timestamp the cancel takes the current time, which stops every request
                // for that address stamped up to now.
                cancelTimes.put(key, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
            }
            // With downloads still queued, the service stays up; the last one to finish stops it
            // instead.
            if (activeCount == 0) {
                stopSelf();
            }
        } else {
            activeCount++;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread after download() returns, whatever its
                            // outcome.
                            if (--activeCount == 0) {
                                stopSelf();
                            }
                        }
                    });
                }
            });
        }
        return START_NOT_STICKY;
    }

    /**
     * The comparison is inclusive. A cancel at 1000 stops requests stamped 1000 or earlier, but
     * not one stamped 1001. A request without EXTRA_TIMESTAMP counts as 0, so any recorded cancel
     * for its address stops it.
     */
    private boolean isCancelled(String key, long timestamp) {
        Long cancelTime = cancelTimes.get(key);
        return cancelTime != null && cancelTime >= timestamp;
    }

    private void download(Intent request) {
        String from = request.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String to = request.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        long timestamp = request.getLongExtra(EXTRA_TIMESTAMP, 0);
        File target = new File(to);
        // The target only ever appears through the rename, so a half-written file never takes its
        // name.
        File partial = new File(to + ".part");
        if (isCancelled(from, timestamp)) {
            send("CANCELLED", request);
            return;
        }
        // An existing target counts as done unless EXTRA_OVERWRITE is set, and nothing is fetched.
        if (!request.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && target.exists()) {
            send("DOWNLOADED", request);
            return;
        }
        send("DOWNLOADING", request);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            String accept = request.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Any status of 300 or above ends the download as ERROR, including a redirect the
            // connection did not follow.
            if (code >= 300) {
                throw new IOException(getString(R.string.download_error_http, code, connection.getResponseMessage()));
            }
            String type = connection.getContentType();
            List<String> unacceptable = request.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                throw new IOException(getString(R.string.download_error_mime_type, type));
            }
            // An unknown length (-1) is reported as 0.
            long total = Math.max(connection.getContentLengthLong(), 0);
            target.getParentFile().mkdirs();
            boolean cancelled = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                long reported = 0;
                // Cancellation is checked once per read of up to 8192 bytes; a chunk read after a
                // cancel is not written.
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    if (isCancelled(from, timestamp)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - reported >= PROGRESS_INTERVAL_MILLIS || done == total) {
                        reported = now;
                        send("PROGRESS", new Intent(request)
                                .putExtra(EXTRA_PROGRESS_BYTES, done).putExtra(EXTRA_TOTAL_BYTES, total));
                    }
                }
            }
            if (cancelled) {
                // The partial file is dropped, and the target is left as it was.
                partial.delete();
                send("CANCELLED", request);
            } else if (partial.renameTo(target)) {
                send("DOWNLOADED", request);
            } else {
                // A failed rename goes to the catch below, which deletes the partial file and
                // sends ERROR.
                throw new IOException(getString(R.string.unable_to_save_file, to));
            }
        } catch (IOException e) {
            partial.delete();
            // Some IOExceptions carry no message, so the exception's own text is used instead.
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            send("ERROR", new Intent(request).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(String event, Intent request) {
        Intent intent = new Intent(BROADCAST + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request's extras lets receivers match each broadcast to the request it
        // belongs to.
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Tasks already queued still run, but no new ones are accepted.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Works only through start commands; binding is not supported.
        return null;
    }
}
