/*
 * Fetches the stream server's stats page as a background step and parses its seven comma-separated
 * fields into a StreamStats for the callback. A network error, a short page or a non-numeric field
 * all yield StreamStats.empty() rather than an exception.
 */
package com.mivorio.dev711371.app839063;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the SHOUTcast server of a stream for its stats (its /7.html page: current listeners,
 * status, peak, maximum, unique listeners, bit rate and song title, comma-separated).
 */
public class AsyncMetadataLoader extends TrackInfoLoaderTask<String> {

    private final StreamStatsCallback callback;

    public AsyncMetadataLoader(StreamStatsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... uris) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(uris[0]);
            connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            // SHOUTcast answers browsers with the stats page only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            StringBuilder page = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    page.append(line);
                }
            }
            // Tags are stripped first. The limit of 7 keeps any commas in the song title inside
            // the last field, so "5,1,9,100,4,128,Song, Part 2" gives the name "Song, Part 2".
            String[] values = page.toString().replaceAll("<[^>]*>", "").split(",", 7);
            // Fewer than seven fields means the page is not in the expected form, so nothing is
            // parsed.
            if (values.length < 7) {
                return StreamStats.empty();
            }
            StreamStats stats = new StreamStats();
            stats.currentListeners = Integer.parseInt(values[0].trim());
            stats.online = Integer.parseInt(values[1].trim());
            stats.peakListeners = Integer.parseInt(values[2].trim());
            stats.maxListeners = Integer.parseInt(values[3].trim());
            stats.uniqueListeners = Integer.parseInt(values[4].trim());
            stats.bitrate = Integer.parseInt(values[5].trim());
            stats.name = values[6].trim();
            return stats;
        } catch (IOException | RuntimeException e) {
            return StreamStats.empty();
        } finally {
            // Runs on every path, including the early returns, so an opened connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object stats) {
        callback.onStreamStatsLoaded((StreamStats) stats);
    }
}
