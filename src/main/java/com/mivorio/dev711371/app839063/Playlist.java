package com.mivorio.dev711371.app839063;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of a podcast list and which of them is current. The audio service and the screens
 * share one Playlist object, and the service keeps its player state in it.
 */
public class Playlist {

    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    /**
     * Built by a screen from its settings, or by the playlist manager's expander.
     */
    public enum Origin {
        MANUAL,
        EXPANDED
    }

    /**
     * Why the list moves on: a user's request, or the end of the current track.
     */
    public enum Advance {
        MANUAL,
        AUTOMATIC
    }

    /**
     * The file the podcast list saves its playlist to, under the app's files.
     */
    private static final String SAVED_FILE = "Podcast_1590562788_db00a9bf97_playlist.json";

    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String author;
    public String link;
    public String audioFolder;
    public String storageKey;
    /** The screen that shows the list's tracks: its class name, and its simple name. */
    public String ownerClassName;
    public String ownerName;
    public ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
    public ShuffleMode initialShuffle = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeat = RepeatMode.OFF;
    public Origin origin = Origin.MANUAL;
    public AudioService.PlayerState state = AudioService.PlayerState.Stopped;
    /** The track played last; kept when the playlist is saved. */
    public int lastTrackIndex = -1;
    public List<AudioItem> items = new ArrayList<>();
    public long createdAt;
    private int currentIndex = -1;

    private Playlist() {
    }

    public Playlist(Store store, Context context) {
        JSONObject data = store.data;
        id = string(data, "id");
        title = string(data, "title");
        description = string(data, "description");
        imageUrl = string(data, "imageUrl");
        author = string(data, "author");
        link = string(data, "link");
        audioFolder = string(data, "audioFolder");
        storageKey = string(data, "storageKey");
        ownerClassName = string(data, "ownerClassName");
        ownerName = string(data, "ownerName");
        // A name that is missing keeps the field's default; a stored name that is not in the enum
        // throws IllegalArgumentException.
        shuffle = ShuffleMode.valueOf(data.optString("shuffle", shuffle.name()));
        initialShuffle = ShuffleMode.valueOf(data.optString("initialShuffle", initialShuffle.name()));
        repeat = RepeatMode.valueOf(data.optString("repeat", repeat.name()));
        origin = Origin.valueOf(data.optString("origin", origin.name()));
        // A missing createdAt reads as 0.
        createdAt = data.optLong("createdAt");
        JSONArray tracks = data.optJSONArray("items");
        // A missing "items" array leaves the list empty.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject track = tracks.optJSONObject(i);
            AudioItem item = new AudioItem();
            item.uri = string(track, "uri");
            item.title = string(track, "title");
            item.description = string(track, "description");
            item.artist = string(track, "artist");
            item.album = string(track, "album");
            item.year = string(track, "year");
            item.pubDate = string(track, "pubDate");
            item.owner = string(track, "owner");
            item.duration = track.optInt("duration");
            // A track without a type is read as FILE.
            item.type = AudioItem.Type.valueOf(track.optString("type", AudioItem.Type.FILE.name()));
            items.add(item);
        }
        // This must come after the tracks are added, because only an index inside the list is
        // kept. A saved index beyond the tracks leaves no track current.
        setCurrentIndex(data.optInt("lastTrackIndex", -1));
    }

    private static String string(JSONObject data, String name) {
        // A key that is missing or holds JSON null gives null, not an empty string. toJson drops
        // null fields, so a null survives a save and reload.
        return data.isNull(name) ? null : data.optString(name);
    }

    /**
     * Nothing to set up: the modes' defaults are the field values above.
     */
    static void ensureDefaults() {
    }

    static boolean hasSavedFile(Context context) {
        // Only the podcast list's own saved file is checked.
        return context.getFileStreamPath(SAVED_FILE).exists();
    }

    private void setOwner(String className) {
        ownerClassName = className;
        // "a.b.PodcastScreen" gives "PodcastScreen". A name without a dot is kept whole, and null
        // gives "".
        ownerName = className == null ? "" : className.substring(className.lastIndexOf('.') + 1);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /**
     * The index of the first track with the address, or -1.
     */
    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (StringUtils.equalsNullSafe(uri, items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the other is the same list (the same id), perhaps in another copy.
     */
    public boolean matches(Playlist other) {
        // A null id never matches, not even another null id.
        return other != null && id != null && id.equals(other.id);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An index outside the list leaves no track current.
     */
    public void setCurrentIndex(int index) {
        // lastTrackIndex follows only valid indexes, so it keeps the last track played after the
        // current one is cleared.
        currentIndex = isValidIndex(index) ? index : -1;
        if (currentIndex != -1) {
            lastTrackIndex = currentIndex;
        }
    }

    public boolean isCurrent(int index) {
        // The check for -1 makes isCurrent(-1) false when no track is current.
        return currentIndex != -1 && currentIndex == index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the track before, from the first to the last.
     */
    public void previous() {
        if (!items.isEmpty()) {
            // With no current track, or at the first one, this goes to the last: with 3 tracks,
            // index 0 or -1 becomes 2.
            setCurrentIndex(currentIndex > 0 ? currentIndex - 1 : items.size() - 1);
        }
    }

    /**
     * Moves to the next track and returns its index. At the end of the list a user's request goes
     * back to the first track, and so does the end of a track when all tracks repeat; otherwise
     * -1 is returned and nothing moves. At the end of a track that repeats, it stays.
     */
    public int next(Advance advance) {
        if (items.isEmpty()) {
            return -1;
        }
        // Repeating one track applies only at the end of a track; a user's request still moves on.
        // With no current track it falls through and starts at the first.
        if (advance == Advance.AUTOMATIC && repeat == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return currentIndex;
        }
        // With no current track, -1 + 1 starts at index 0.
        int next = currentIndex + 1;
        if (next >= items.size()) {
            // With 3 tracks, current 2, AUTOMATIC and repeat OFF, this returns -1 and the index
            // stays 2.
            if (advance == Advance.AUTOMATIC && repeat != RepeatMode.ALL_TRACKS) {
                return -1;
            }
            next = 0;
        }
        setCurrentIndex(next);
        return next;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        // org.json drops a key whose value is null, so null fields are absent from the saved text.
        data.put("id", id).put("title", title).put("description", description).put("imageUrl", imageUrl)
                .put("author", author).put("link", link).put("audioFolder", audioFolder)
                .put("storageKey", storageKey).put("ownerClassName", ownerClassName).put("ownerName", ownerName)
                .put("shuffle", shuffle.name()).put("initialShuffle", initialShuffle.name())
                .put("repeat", repeat.name()).put("origin", origin.name()).put("createdAt", createdAt)
                .put("lastTrackIndex", lastTrackIndex);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                    .put("description", item.description).put("artist", item.artist).put("album", item.album)
                    .put("year", item.year).put("pubDate", item.pubDate).put("owner", item.owner)
                    .put("duration", item.duration).put("type", item.type.name()));
        }
        // No timestamp is written here; Store.save adds it.
        return data.put("items", tracks);
    }

    /**
     * Builds a playlist from a screen's settings.
     */
    public static class Builder {

        public enum BuilderState {
            LOADING,
            READY,
            CANCELLED
        }

        public String storageKey;
        public String playlistId;
        public BuilderState state = BuilderState.LOADING;
        public List<AudioItem> items;
        public long createdAt;
        public Origin origin = Origin.MANUAL;
        public ShuffleMode initialShuffle = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeat = RepeatMode.OFF;

        public Builder(Context context) {
        }

        /**
         * The playlist's id is the builder's playlistId, which names the screen that shows its
         * tracks.
         */
        public Playlist build() {
            Playlist playlist = new Playlist();
            playlist.id = playlistId;
            // The owner is taken from the same id, so playlistId should be a screen's class name.
            playlist.setOwner(playlistId);
            playlist.storageKey = storageKey;
            if (items != null) {
                // The tracks are copied into the playlist's own list; the AudioItem objects are
                // shared.
                playlist.items.addAll(items);
            }
            playlist.createdAt = createdAt;
            playlist.origin = origin;
            playlist.initialShuffle = initialShuffle;
            // A new playlist starts in its initial shuffle mode.
            playlist.shuffle = initialShuffle;
            playlist.repeat = repeat;
            return playlist;
        }
    }

    /**
     * Reads and writes a playlist as JSON in a file under the app's files. The state may be set
     * to CANCELLED from another thread, which stops a load or save that has not finished.
     */
    public static class Store {

        public enum State {
            EMPTY,
            LOADING,
            SAVING,
            READY,
            CANCELLED
        }

        /**
         * Volatile, so a CANCELLED set on another thread is seen by a load or save in progress.
         */
        public volatile State state = State.EMPTY;
        /** When the playlist was saved. */
        public long timestamp;
        private JSONObject data;

        public Store() {
        }

        /**
         * This is a snapshot: later changes to the playlist are not saved. If the JSON cannot be
         * built, the state stays EMPTY and save throws.
         */
        public Store(Playlist playlist) {
            try {
                data = playlist.toJson();
                state = State.READY;
            } catch (JSONException e) {
                data = null;
            }
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        /**
         * Throws FileNotFoundException when there is no such file. An empty file leaves the state
         * EMPTY.
         */
        public void load(Context context, String filename) throws IOException {
            state = State.LOADING;
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"))) {
                // Cancelling stops the read between lines. The partial text is then dropped and
                // the state stays CANCELLED.
                for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
                    text.append(line).append('\n');
                }
            }
            if (isCancelled()) {
                return;
            }
            if (text.toString().trim().isEmpty()) {
                state = State.EMPTY;
                return;
            }
            try {
                data = new JSONObject(text.toString());
                // A file without "timestamp" counts as unreadable.
                timestamp = data.getLong("timestamp");
            } catch (JSONException e) {
                state = State.EMPTY;
                throw new IOException("Unreadable playlist " + filename, e);
            }
            state = State.READY;
        }

        public void save(Context context, String filename) throws IOException {
            if (data == null) {
                throw new IOException("No playlist to save");
            }
            state = State.SAVING;
            try {
                timestamp = System.currentTimeMillis();
                // The timestamp is also put into the snapshot itself, so the next save overwrites
                // it.
                String text = data.put("timestamp", timestamp).toString();
                // A cancel before this point writes nothing; a cancel during the write leaves the
                // file written but the state CANCELLED.
                if (isCancelled()) {
                    return;
                }
                // MODE_PRIVATE replaces any earlier file of that name.
                try (Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8")) {
                    writer.write(text);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            if (!isCancelled()) {
                state = State.READY;
            }
        }
    }

    /**
     * Builds the full playlist from the track settings (parallel arrays of addresses, titles,
     * descriptions and type names) for the list with the given id and title.
     */
    public static class Expander {

        public enum State {
            PENDING,
            RUNNING,
            DONE,
            CANCELLED
        }

        public volatile State state = State.PENDING;
        public String description;
        public String imageUrl;
        public String author;
        public String link;
        private final String id;
        private final String title;
        private final List<AudioItem> items = new ArrayList<>();

        public Expander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public Expander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // RUNNING is not set over CANCELLED, so a cancel sticks.
            if (!isCancelled()) {
                state = State.RUNNING;
            }
            // Calls append: tracks from several calls end up in one list.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItem.Builder builder = new AudioItem.Builder();
                builder.uri = files[i];
                // Shorter titles, descriptions or types arrays give "" and FILE for the missing
                // entries. An unknown type name throws IllegalArgumentException.
                builder.title = i < titles.length ? titles[i] : "";
                builder.description = i < descriptions.length ? descriptions[i] : "";
                builder.type = i < types.length ? AudioItem.Type.valueOf(types[i]) : AudioItem.Type.FILE;
                items.add(builder.build());
            }
            return this;
        }

        /**
         * Null once cancelled.
         */
        public Playlist build() {
            if (isCancelled()) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.setOwner(id);
            playlist.title = title;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            playlist.author = author;
            playlist.link = link;
            playlist.items.addAll(items);
            playlist.origin = Origin.EXPANDED;
            // The creation time is the moment of building, not of adding the tracks.
            playlist.createdAt = System.currentTimeMillis();
            state = State.DONE;
            return playlist;
        }
    }
}
